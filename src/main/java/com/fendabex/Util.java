/*
 * Holds shared constants for stage counts, request codes and intent extra keys. It also offers
 * helpers for clamping parsed floats, showing toasts and alert dialogs, flattening grids to arrays
 * and back, and normalizing and sampling probability distributions with one shared random
 * generator.
 */
package com.fendabex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Random;

public class Util {
	
	public static final int STAGES = 66;
	public static final int NORMAL_STAGES = 64;
	public static final int SPECIAL_STAGES = 2;
	
	public static final int DEFAULT_GRID_SIZE = 4;
	
	public static final int SETTINGS_REQUEST_CODE = 1;
	public static final int TILE_PROBS_REQUEST_CODE = 2;
	public static final int CELL_PROBS_REQUEST_CODE = 3;
	public static final int EDIT_CELL_REQUEST_CODE = 4;
	
	public static final String EXTRA_WIDTH = "com.fendabex.extra.WIDTH";
	public static final String EXTRA_HEIGHT = "com.fendabex.extra.HEIGHT";
	public static final String EXTRA_GS = "com.fendabex.extra.GS";
	public static final String EXTRA_DEFAULTS_RESTORED = "com.fendabex.extra.DEFAULTS_RESTORED";
	public static final String EXTRA_REQUEST_CODE = "com.fendabex.extra.REQUEST_CODE";
	public static final String EXTRA_VALUES = "com.fendabex.extra.VALUES";
	public static final String EXTRA_CELL_PROBS = "com.fendabex.extra.CELL_PROBS";
	public static final String EXTRA_LABEL_DATA = "com.fendabex.extra.LABEL_DATA";
	public static final String EXTRA_X = "com.fendabex.extra.X";
	public static final String EXTRA_Y = "com.fendabex.extra.Y";
	public static final String EXTRA_TILE_CODE = "com.fendabex.extra.TILE_CODE";
	public static final String EXTRA_CELL_PROB = "com.fendabex.extra.CELL_PROB";
	
	public static final Random rng = new Random();

	/**
	 * A non-numeric string throws NumberFormatException. NaN becomes min and values outside the
	 * range are clamped, so infinity becomes max.
	 */
	public static float parseFloat(String s, float min, float max) {
		float parsed = Float.parseFloat(s);
		if (parsed < min || Float.isNaN(parsed)) {
			parsed = min;
		} else if (parsed > max) {
			parsed = max;
		}
		return parsed;
	}

	public static void invalidProbWarning(Context context, int fails) {
		if (fails > 0) {
			StringBuilder warning = new StringBuilder(context.getString(R.string.prob_warning_1));
			warning.append(String.valueOf(fails));
			warning.append(context.getString(fails == 1 ? R.string.prob_warning_2_singular : R.string.prob_warning_2_plural));
			showToast(context, warning.toString(), true);
		}
	}

	public static void showToast(Context context, String text, boolean longDuration) {
		Toast toast = Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * A null button label leaves that button out; a label with a null action gets a listener that
	 * only dismisses the dialog.
	 */
	public static void showAlert(Context context, String title, String message, String confirm, DialogInterface.OnClickListener confirmAction, String cancel, DialogInterface.OnClickListener cancelAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (confirm != null) {
			if (confirmAction == null) {
				builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing; just get rid of the alert
					}
				});
			} else {
				builder.setPositiveButton(confirm, confirmAction);
			}
		}
		if (cancel != null) {
			if (cancelAction == null) {
				builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing; just get rid of the alert
					}
				});
			} else {
				builder.setNegativeButton(cancel, cancelAction);
			}
		}
		builder.show();
	}
	
	/**
	 * Coordinates display one-based, so (0, 2) prints as (1, 3).
	 */
	public static String coordsToString(int x, int y) {
		return "(" + (x + 1) + ", " + (y + 1) + ")";
	}

	/**
	 * The 2D array is indexed [x][y] and flattened row by row with x running fastest, so with w =
	 * 3, x 1 and y 2 lands at index 7. An empty outer array throws on arr2D[0].
	 */
	public static float[] arr2Dto1D(float[][] arr2D) {
		int w = arr2D.length;
		int h = arr2D[0].length;
		float[] arr1D = new float[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				arr1D[w * y + x] = arr2D[x][y];
			}
		}
		return arr1D;
	}

	public static float[][] arr1Dto2D(float[] arr1D, int w) {
		// Integer division drops any trailing values that do not fill a complete row.
		int h = arr1D.length / w;
		float[][] arr2D = new float[w][h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				arr2D[x][y] = arr1D[w * y + x];
			}
		}
		return arr2D;
	}

	public static float summate(float[] arr) {
		float sum = 0;
		for (int i=0; i < arr.length; i++) {
			sum += arr[i];
		}
		return sum;
	}
	
	/**
	 * Scales in place and returns the same array. An all-zero array becomes uniform, so four zeros
	 * become 0.25 each, and a sum of exactly 1 is left as it is.
	 */
	public static float[] normalize(float[] values) {
		float sum = summate(values);
		if (sum == 0) {
			sum = 1f / values.length;
			for (int i=0; i < values.length; i++) {
				values[i] = sum;
			}
			return values;
		}

		if (sum == 1) {
			return values;
		}

		for (int i=0; i < values.length; i++) {
			values[i] /= sum;
		}
		
		return values;
	}

	/**
	 * Walks the cumulative weights with a draw in [0, sum). With {0.2, 0.5, 0.3}, sum 1 and a draw
	 * of 0.6: 0.6 passes 0.2 leaving 0.4, which is below 0.5, so the result is index 1. If
	 * rounding carries past the end, the last index is returned; a zero sum picks an index
	 * uniformly.
	 */
	public static int sampleDist(float[] dist, float sum) {
		if (sum != 0) {
			float f = sum * rng.nextFloat();
			for (int i=0; i < dist.length; i++) {
				if (f < dist[i]) {
					return i;
				}
				f -= dist[i];
			}
			return dist.length - 1;
		} else {
			return rng.nextInt(dist.length);
		}
	}
	
}
