/*
 * Builds a color scheme that depends only on an integer basis and applies it to the views of the
 * app's activities. createColorScheme seeds one Random from the basis and fills the shared static
 * arrays: the given colors plus generated gradients, reshaped in HSV unless the basis is 2, then a
 * light or dark text color per tile and two fill Paints. The getters and every color* method read
 * these static arrays, so createColorScheme must run before any of them. Each color* method looks
 * views up by id and skips those the current layout lacks.
 */
package com.fendabex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Random;

/**
 * A class with functions to generate a random-but-
 * consistent color scheme and apply it to each
 * activity's GUI elements.
 */

public class ColorSchemeHelper {
	
	/**
	 * Slots 0 to 5 of colorScheme hold the non-tile colors; tile colors start at NON_TILES.
	 */
	private static final int IDX_BG = 0,
							 IDX_SCORE_VALUE = 1,
							 IDX_LIGHT_TEXT = 2,
							 IDX_DARK_TEXT = 3,
							 IDX_GRID_BG = 4,
							 IDX_EMPTY_TILE = 5;

	/**
	 * These indices share slots: 6 is the button background, the textbox trim and tile code 0's
	 * color; 1 is both score value and textbox background; 8 is the score text and tile code 2's
	 * color.
	 */
	private static final int IDX_BUTTON_BG = 6,
							 IDX_SCORE_TEXT = 8,
							 IDX_TEXTBOX_BG = 1,
							 IDX_TEXTBOX_TRIM = 6;


	/**
	 * NON_TILES is the offset from a tile code to its slot, so tileColor(3) reads slot 9.
	 */
	private static final int GIVEN_COLORS = 19,
							 GIVEN_TILES = 11,
							 // Colors besides the tiles
							 NON_TILES = 6;

	/**
	 * Alpha out of 255, so the game-over overlay is about 63% opaque.
	 */
	private static final int GAME_OVER_ALPHA = 160;

	/**
	 * Holds 19 given plus 53 generated colors, 72 in all; both arrays stay null until
	 * createColorScheme runs.
	 */
	private static int[] colorScheme;
	private static int[] textColorScheme;

	private static Paint gridBackgroundColor,
						 emptyTileColor;

	public static Paint gridBackgroundColor() {
		return gridBackgroundColor;
	}

	public static Paint emptyTileColor() {
		return emptyTileColor;
	}

	/**
	 * Only tile codes 0 to 65 stay inside the 72-entry scheme.
	 */
	public static int tileColor(int tileCode) {
		return colorScheme[tileCode + NON_TILES];
	}

	public static int textColor(int tileCode) {
		return textColorScheme[tileCode];
	}

	/**
	 * @return the default color scheme, indexed by the IDX_ constants;
	 * the tile colors start at index NON_TILES.
	 */
	
	private static int[] defaultColorScheme() {
		int[] s = new int[GIVEN_COLORS];
		s[IDX_BG] = Color.rgb(250,248,239);
		s[1] = Color.rgb(255,255,255);
		s[2] = Color.rgb(249,246,242);
		s[3] = Color.rgb(119,110,101);
		s[4] = Color.rgb(187,173,160);
		s[5] = Color.rgb(205,193,180);
		s[6] = Color.rgb(143,122,102);
		s[7] = Color.rgb(255,255,255);
		s[8] = Color.rgb(238,228,218);
		s[9] = Color.rgb(237,224,200);
		s[10] = Color.rgb(242,177,121);
		s[11] = Color.rgb(245,149,99);
		s[12] = Color.rgb(246,124,95);
		s[13] = Color.rgb(246,94,59);
		s[14] = Color.rgb(237,207,114);
		s[15] = Color.rgb(237,204,97);
		s[16] = Color.rgb(237,200,80);
		s[17] = Color.rgb(237,197,63);
		s[18] = Color.rgb(239,193,46);
		return s;
	}

	/**
	 * Generate a random color scheme. The same basis number
	 * will always return the same consistent color scheme.
	 */

	public static void createColorScheme(int basis) {
		// Order matters: the text colors are chosen against the finished colorScheme, and the
		// Paints copy slots 4 and 5.
		generateColorScheme(basis);
		generateTextColorScheme(basis);
		gridBackgroundColor = makePaint(colorScheme[IDX_GRID_BG]);
		emptyTileColor = makePaint(colorScheme[IDX_EMPTY_TILE]);
	}
	
	private static Paint makePaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	private static void generateColorScheme(int basis) {
		// A fixed seed makes the scheme repeat for a basis; extendScheme and alterScheme draw from
		// this same Random in turn, so changing the number or order of draws changes every scheme.
		Random rng = new Random(basis - 80);
		int[] dScheme = defaultColorScheme();
		int[] eScheme = extendScheme(basis, dScheme, 53, rng);
		colorScheme = new int[dScheme.length + eScheme.length];
		System.arraycopy(dScheme, 0, colorScheme, 0, dScheme.length);
		System.arraycopy(eScheme, 0, colorScheme, dScheme.length, eScheme.length);
		
		// With basis 2 the 19 given colors stay as defined, though the 53 generated ones still
		// vary.
		if(basis != 2)
			alterScheme(colorScheme, basis, rng);
	}

	private static void generateTextColorScheme(int basis) {
		float lightBias;
		if(basis == 2)
			// Bias towards using the light text color:
			lightBias = 2.32f;
		else
			lightBias = 1f;
		int light = colorScheme[IDX_LIGHT_TEXT];
		int dark = colorScheme[IDX_DARK_TEXT];
		textColorScheme = new int[Util.STAGES];
		for(int i = 0; i < textColorScheme.length; i++) {
			int bg = colorScheme[i + NON_TILES];
			// Example with basis 2: a light contrast of 1.5 scores 3.48 and beats a dark contrast
			// of 3.0, so the light color is used.
			if(lightBias * contrastRatio(light, bg) > contrastRatio(dark, bg))
				textColorScheme[i] = light;
			else
				textColorScheme[i] = dark;
		}
	}
	
	private static int[] extendScheme(int basis, int[] scheme, int length, Random rng) {
		int[] extended = new int[length];
		float[] min = new float[3], max = new float[3];
		int i;
		for(i = 0; i < 3; i++) {
			min[i] = Float.MAX_VALUE;
			max[i] = Float.MIN_VALUE;
		}
		// Measures the HSV spread of slots 8 to 18, the given colors from tile code 2 upward.
		for(i = IDX_SCORE_TEXT; i < scheme.length; i++) {
			float[] hsv = toHSV(scheme[i]);
			for(int j = 0; j < 3; j++) {
				min[j] = Math.min(min[j], hsv[j]);
				max[j] = Math.max(max[j], hsv[j]);
			}
		}
		// Widens the ranges: a hue span of 20 to 50 becomes 16 to 60, and a value span of 0.5 to 1
		// becomes 0.25 to 2, later clamped to 1 by pinHSV.
		min[0] *= 0.8f;
		max[0] *= 1.2f;
		min[1] *= 0.5f;
		max[1] *= 2;
		min[2] *= 0.5f;
		max[2] *= 2;

		float[] current = null, step = new float[3];
		int sequence = 0;
		for(i = 0; i < extended.length; i++) {
			float[] hsv = new float[3];
			int j;
			// Gradient length is 2 up to |basis - 2| % 10 + 4: basis 2 gives 2 to 4 colors, basis
			// 11 gives 2 to 13.
			if(sequence <= 0) {
				// Start a new gradient of 2-13 equally spaced colors:
				sequence = rng.nextInt(Math.abs(basis - 2) % 10 + 3) + 2;
				current = rangedRandArray(rng, min, max);
				float[] stop = rangedRandArray(rng, min, max);
				for(j = 0; j < 3; j++)
					step[j] = (stop[j] - current[j]) / sequence;
			}
			// Copies current because toRGB pins its argument in place; the gradient keeps stepping
			// unclamped and only each output color is clamped.
			for(j = 0; j < 3; j++)
				hsv[j] = current[j];
			extended[i] = toRGB(hsv);
			sequence--;
			for(j = 0; j < 3; j++)
				current[j] += step[j];
		}
		return extended;
	}

	private static void alterScheme(int[] scheme, int basis, Random rng) {
		// Random hue, saturation and value (brightness) ranges:
		float[] min = {nextFloat(rng, 0f, 1080f), nextFloat(rng, 0f, 1f), nextFloat(rng, 0.7f, 1f)};
		float[] max = {nextFloat(rng, 0f, 1080f), nextFloat(rng, 0f, 1f), nextFloat(rng, 0.7f, 1f)};
		// Chance for continuous hue/saturation/value sequence:
		float[] sortChance = {0.2f, 0.1f, 0.1f};
		// Chance for random outlier hue/saturation/value:
		float[] p = {0.01f, 0.1f, 0.05f};
		// Minimum width of each range; a hue range of 100 to 105 is widened to 15 degrees, upward
		// or downward at random.
		float[] reqRange = {15, 0.05f, 0.01f};
		int i;
		for(i = 0; i < 3; i++) {
			if(min[i] > max[i]) {
				float tmp = min[i];
				min[i] = max[i];
				max[i] = tmp;
			}
			if(max[i] - min[i] < reqRange[i]) {
				if(rng.nextBoolean())
					max[i] = min[i] + reqRange[i];
				else
					min[i] = max[i] - reqRange[i];
			}
		}
		// Wrapping hue into 0 to 360 can leave min above max; nextFloat still draws between the
		// two.
		pinHSV(min);
		pinHSV(max);

		// Random target colors, one per slot, which alterColor blends into the current colors.
		float[][] newScheme = makeScheme(scheme.length, min, max, sortChance, p, rng);
		// Converting each slot to HSV and blending it keeps the slot roles, since target and
		// current share an index.
		for(i = 0; i < scheme.length; i++)
			newScheme[i] = alterColor(toHSV(scheme[i]), newScheme[i], basis, i, rng);
		// Each call may change its second color, so the pairs run in order: the button background
		// is fixed against light text, then the background and score value are moved away from it.
		if(Math.abs(basis) > 50 && basis != -1234567890) {
			// Keep text and buttons readable against their backgrounds:
			correctContrast(newScheme[IDX_LIGHT_TEXT], newScheme[IDX_DARK_TEXT], rng.nextBoolean());
			correctContrast(newScheme[IDX_LIGHT_TEXT], newScheme[IDX_BUTTON_BG], false);
			correctContrast(newScheme[IDX_BUTTON_BG], newScheme[IDX_BG], false);
			correctContrast(newScheme[IDX_BUTTON_BG], newScheme[IDX_SCORE_VALUE], false);
		}

		// toRGB pins the arrays in place while converting back.
		for(i = 0; i < scheme.length; i++)
			scheme[i] = toRGB(newScheme[i]);
	}
	
	private static float[] alterColor(float[] original, float[] constant, int basis, int index, Random rng) {
	    // Basis 0 gives grays: saturation 0, slot 7 full brightness and the slots from 6 up, apart
	    // from 7, half brightness.
	    if(basis == 0) {
	        original[1] = 0;
	        if(index == IDX_BUTTON_BG + 1)
	            original[2] = 1;
	        else if(index >= IDX_BUTTON_BG)
	            original[2] = 0.5f;
	    } else if(basis == -1234567890) {
	        // Hue climbs 20 degrees per slot; slot 6 is not in the switch, so it keeps its value
	        // with saturation 0.
	        original[0] = 220 + 20*index;
    		if(index <= IDX_BUTTON_BG) {
    			original[1] = 0;
    			switch(index) {
    			case IDX_BG: original[2] = 0; break;
    			case IDX_SCORE_VALUE: original[2] = 0; break;
    			case IDX_LIGHT_TEXT: original[2] = 0; break;
    			case IDX_DARK_TEXT: original[2] = 1; break;
    			case IDX_GRID_BG: original[2] = 0.2f; break;
    			case IDX_EMPTY_TILE: original[2] = 0; break;
    			}
    		} else {
    			original[2] = 1;
    			original[1] = 1;
    		}
		} else {
			// Blend weight grows with distance from 0: for basis 100 the curve is about 0.759, so
			// w is about 0.241, halved to 0.121 for slots up to 6.
			double w = 1 - gaussian(basis, 0, 1000, 0.001);
			if(index <= IDX_BUTTON_BG)
				w /= 2;
			// Shifts hue by 197 degrees per step of basis away from 2, plus 180 for negative
			// bases; toRGB wraps the result into 0 to 360.
			original[0] += (basis - 2) * 197;
			if(basis < 0)
				original[0] += 180;
			// Linear mix of the shifted current color and the target: w 0 keeps the current color,
			// w 1 takes the target.
			for(int i = 0; i < 3; i++)
				original[i] = (float)((1 - w) * original[i] + constant[i] * w);
		}
		return original;
	}

	private static float[][] makeScheme(int size, float[] min, float[] max, float[] sortChance, float[] p, Random rng) {
		float[][] hsv;
		int i;
		hsv = new float[3][size];
		for(i = 0; i < 3; i++) {
			int j;
			for(j = 0; j < size; j++) {
				// With chance p[i] a channel is an outlier drawn from its full range, 0 to 360 for
				// hue and 0 to 1 otherwise.
				if(rng.nextFloat() < p[i]) {
					hsv[i][j] = rng.nextFloat();
					if(i == 0)
						hsv[i][j] *= 360;
				} else
					hsv[i][j] = nextFloat(rng, min[i], max[i]);
			}
			// A sorted channel, reversed half the time, runs as a steady ramp across the slots.
			if(rng.nextFloat() < sortChance[i]) {
				Arrays.sort(hsv[i]);
				if(rng.nextBoolean())
					for(j = 0; j < size / 2; j++) {
						float tmp = hsv[i][j];
						hsv[i][j] = hsv[i][size - j - 1];
						hsv[i][size - j - 1] = tmp;
					}
			}
		}
		// Transposes the per-channel arrays into one HSV triple per slot.
		float[][] scheme = new float[size][3];
		for(i = 0; i < size; i++) {
			for(int j = 0; j < 3; j++)
				scheme[i][j] = hsv[j][i];
		}
		return scheme;
	}
	
	/**
	 * A ratio under 2 pushes the chosen color's saturation 75% and its value 25% toward the
	 * opposite end; the arrays change in place, and the ratio is not checked again.
	 */
	private static void correctContrast(float[] color1, float[] color2, boolean changeColor1) {
		int c1 = toRGB(color1), c2 = toRGB(color2);
		// Remember, minimum is 1
		if(contrastRatio(c1, c2) < 2) {
			if(changeColor1) {
				color1[1] = nudge(color1[1], 0, 1, color1[1] < 0.5f ? 0.75f : -0.75f);
				color1[2] = nudge(color1[2], 0, 1, color1[2] < 0.5f ? 0.25f : -0.25f);
			} else {
				color2[1] = nudge(color2[1], 0, 1, color2[1] < 0.5f ? 0.75f : -0.75f);
				color2[2] = nudge(color2[2], 0, 1, color2[2] < 0.5f ? 0.25f : -0.25f);
			}
		}
	}

	/**
	 * @param percent a value from -1 to 1 representing the percent to move towards
	 * min/max. A value of 0 keeps the value unchanged, 1 jumps to max, and
	 * -1 jumps to min.
	 */

	private static float nudge(float value, float min, float max, float percent) {
		// Example: value 0.3 with percent 0.25 gives 0.475; value 0.8 with percent -0.25 gives
		// 0.6.
		return (percent > 0) ? (max - value) * percent + value : (value - min) * percent + value;
	}

	/**
	 * A Gaussian bell curve with height 1 located at center and with width of
	 * fullWidthAtPercent at percent of its total height.
	 */
	private static double gaussian(double x, double center, double fullWidthAtPercent, double percent) {
		// With fullWidthAtPercent 1000 and percent 0.001, x = 500 gives exp(ln 0.001) = 0.001,
		// half the width from center.
		return Math.exp(4 * Math.log(percent) * Math.pow((x - center) / fullWidthAtPercent, 2));
	}
	
	private static float nextFloat(Random rng, float min, float max) {
		// Uniform between min and max, even when min is larger.
		return rng.nextFloat() * (max - min) + min;
	}
	
	private static float[] rangedRandArray(Random rng, float[] min, float[] max) {
		float[] array = new float[min.length];
		for(int i = 0; i < array.length; i++)
			array[i] = nextFloat(rng, min[i], max[i]);
		return array;
	}
	
	private static float[] toHSV(int rgb) {
		float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsv);
		return hsv;
	}

	private static void pinHSV(float[] hsv) {
		// Java's % keeps the sign, so -30 stays -30 and the next step makes it 330.
		hsv[0] %= 360;
		if(hsv[0] < 0)
			hsv[0] += 360;
		hsv[1] = Math.max(0, Math.min(1, hsv[1]));
		hsv[2] = Math.max(0, Math.min(1, hsv[2]));
	}

	private static int toRGB(float[] hsv) {
		pinHSV(hsv);
		return Color.HSVToColor(hsv);
	}
	
	/**
	 * WCAG contrast ratio, from 1 for equal colors to 21 for black against white.
	 */
	private static float contrastRatio(int color1, int color2) {
		float lum1 = luminance(color1), lum2 = luminance(color2);
		if(lum1 > lum2)
			return (0.05f + lum1) / (0.05f + lum2);
		return (0.05f + lum2) / (0.05f + lum1);
	}
	
	private static float luminance(int color) {
		float r = luminanceComponent(Color.red(color)),
			  g = luminanceComponent(Color.green(color)),
			  b = luminanceComponent(Color.blue(color));
		return 0.2126f * r + 0.7152f * g + 0.0722f * b;
	}
	
	private static float luminanceComponent(int component) {
		float c = component / 255f;
		// sRGB linearization of a channel before weighting it into relative luminance.
		return (c <= 0.03928) ? c / 12.92f : (float)Math.pow((c + 0.055) / 1.055, 2.4);
	}

	/**
	 * Applies the current color theme to the given activity.
	 * Must be called after the layout is set or it won't work.
	 */

	public static void colorMainActivity(MainActivity activity) {
		// The casts assume each found view has the background drawable type used below.
		colorLayout(activity, R.id.main_layout);
		colorTitle(activity, R.id.title);
		colorTitle(activity, R.id.subtitle);
		colorButtons(activity, new int[] {R.id.restart, R.id.undo, R.id.redo});
        View view = activity.findViewById(R.id.score_meter);
        if(view != null)
            ((GradientDrawable)view.getBackground()).setColor(colorScheme[IDX_GRID_BG]);
        view = activity.findViewById(R.id.score_title);
        if(view != null)
            ((TextView)view).setTextColor(colorScheme[IDX_SCORE_TEXT]);
        view = activity.findViewById(R.id.score);
        if(view != null)
            ((TextView)view).setTextColor(colorScheme[IDX_SCORE_VALUE]);
        view = activity.findViewById(R.id.score_change);
        if(view != null)
            ((TextView)view).setTextColor(colorScheme[IDX_DARK_TEXT]);
        ImageButton menu = (ImageButton)activity.findViewById(R.id.settings);
        if(menu != null) {
            // Layer 0 is the button's fill; layer 1 is tinted by multiplying with the light text
            // color.
            LayerDrawable ld = (LayerDrawable)menu.getBackground();
            ((GradientDrawable)ld.getDrawable(0)).setColor(colorScheme[IDX_BUTTON_BG]);
            ld.getDrawable(1).setColorFilter(colorScheme[IDX_LIGHT_TEXT], PorterDuff.Mode.MULTIPLY);
        }
        int bgColor = colorScheme[IDX_BG];
        TextView tv = (TextView)activity.findViewById(R.id.game_over);
        // Game-over overlay uses the background color at GAME_OVER_ALPHA.
        if(tv != null) {
            ((GradientDrawable)tv.getBackground()).setColor(
                    Color.argb(GAME_OVER_ALPHA, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
            tv.setTextColor(colorScheme[IDX_DARK_TEXT]);
        }
	}

	/**
	 * Applies the current color theme to the given activity.
	 * Must be called after the layout is set or it won't work.
	 */

	public static void colorSettingsActivity(SettingsActivity activity) {
		colorLayout(activity, R.id.settings_layout);
		colorTitle(activity, R.id.settings_title);
		colorButtons(activity, new int[] {R.id.edit_tile_probs, R.id.edit_cell_probs, R.id.restore_defaults, R.id.help});
		// Parallel arrays: titles[i] labels textboxes[i].
		int[] textboxes = {R.id.basis, R.id.width, R.id.height, R.id.insert_at_start, R.id.insert_after_move, R.id.animation_speed},
			  titles = {R.id.basis_text, R.id.width_text, R.id.height_text, R.id.insert_at_start_text, R.id.insert_after_move_text, R.id.animation_speed_text};
		int i;
        for(i = 0; i < textboxes.length; i++) {
			colorText(activity, titles[i]);
        	colorTextbox(activity, textboxes[i]);
        }
        View soundView = activity.findViewById(R.id.sound);
        if(soundView != null)
            ((CheckBox)soundView).setTextColor(colorScheme[IDX_BUTTON_BG]);
	}

	/**
	 * Applies the current color theme to the given activity.
	 * Must be called after the layout is set or it won't work.
	 */

	public static void colorHelpActivity(HelpActivity activity) {
		colorLayout(activity, R.id.help_layout);
		colorTitle(activity, R.id.help_title);
		colorTitle(activity, R.id.help_text);
	}

	/**
	 * Applies the current color theme to the given activity.
	 * Must be called after the layout is set or it won't work.
	 */

	public static void colorLabeledTextViewListActivity(LabeledEditTextListActivity activity) {
		colorLayout(activity, R.id.main_layout);
		colorTitle(activity, R.id.title);
		colorButtons(activity, new int[] {R.id.zero, R.id.one, R.id.up, R.id.down, R.id.normalize, R.id.reset});
	}

	/**
	 * Applies the current color theme to the given activity.
	 * Must be called after the layout is set or it won't work.
	 */

	public static void colorEditCellActivity(EditCellActivity activity) {
		colorLayout(activity, R.id.edit_cell_layout);
		colorTitle(activity, R.id.edit_cell_title);
		colorTextbox(activity, R.id.probability);
		colorText(activity, R.id.probability_text);
        colorButtons(activity, new int[] {R.id.empty, R.id.absent});
	}

	private static void colorLayout(Activity activity, int id) {
		View view = activity.findViewById(id);
		if(view != null)
			view.setBackgroundColor(colorScheme[IDX_BG]);
	}
	
	private static void colorTitle(Activity activity, int id) {
		View view = activity.findViewById(id);
		if(view != null)
			((TextView)view).setTextColor(colorScheme[IDX_DARK_TEXT]);
	}

	private static void colorText(Activity activity, int id) {
		colorText((TextView)activity.findViewById(id));
	}

	public static void colorText(TextView t) {
		if(t != null)
			t.setTextColor(colorScheme[IDX_BUTTON_BG]);
	}
	
	private static void colorTextbox(Activity activity, int id) {
		colorTextbox((EditText)activity.findViewById(id));
	}

	public static void colorTextbox(EditText e) {
		if(e != null) {
			e.setTextColor(colorScheme[IDX_DARK_TEXT]);
			// mutate() gives this EditText its own drawable state, so recoloring does not reach
			// other views built from the same resource.
			GradientDrawable g = (GradientDrawable)(e.getBackground().mutate());
			g.setColor(colorScheme[IDX_TEXTBOX_BG]);
			g.setStroke(1, colorScheme[IDX_TEXTBOX_TRIM]);
		}
	}

	private static void colorButton(Activity activity, int id) {
		Button b = (Button)activity.findViewById(id);
		// Light text on the button background, the pair alterScheme checks for contrast.
		if(b != null) {
			b.setTextColor(colorScheme[IDX_LIGHT_TEXT]);
			((GradientDrawable)(b.getBackground())).setColor(colorScheme[IDX_BUTTON_BG]);
		}
	}

	private static void colorButtons(Activity activity, int[] ids) {
		for(int i = 0; i < ids.length; i++)
			colorButton(activity, ids[i]);
	}
	
}
