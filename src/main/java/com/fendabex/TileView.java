/*
 * Draws one tile as a rounded square whose color, text color and symbol come from the tile code,
 * with a bold centered label. When the symbol changes, fitText shrinks the text until it fits and
 * computes a vertical offset that onLayout uses to center the label.
 */
package com.fendabex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class TileView extends ViewGroup {
	
	private static final float TEXT_PADDING_RATIO = 1f / 18f;
	private static final float RADIUS_RATIO = 1f / 36f;
	private static final float MAX_TEXT_SIZE_RATIO = 10f / 27f;
	
	int textOffset;
	TextView label;
	int tileCode;
	int tileSize;
	
	@SuppressLint("NewApi")
	public TileView(Context context, int tileCode, float tileSize) {
		super(context);
		
		this.tileCode = tileCode;
		
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(calcRadius(tileSize));
		// setBackground exists only from API level 16, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			setBackgroundDrawable(bg);
		} else {
			setBackground(bg);
		}
		
		this.tileSize = Math.round(tileSize);
		label = new TextView(context);
		label.layout(0, 0, this.tileSize, this.tileSize);
		int padding = Math.round(TEXT_PADDING_RATIO * tileSize);
		label.setPadding(padding, padding, padding, padding);
		label.setTypeface(null, Typeface.BOLD);
		label.setGravity(Gravity.CENTER);
		reskin();
		
		addView(label);
	}
	
	public void setTileCode(int tileCode) {
		if (tileCode != this.tileCode) {
			this.tileCode = tileCode;
			reskin();
		}
	}
	
	public int getTileCode() {
		return tileCode;
	}
	
	public void reskin() {
		((GradientDrawable) getBackground()).setColor(ColorSchemeHelper.tileColor(tileCode));
		label.setTextColor(ColorSchemeHelper.textColor(tileCode));
		CharSequence newText = SymbolSchemeHelper.symbol(tileCode);
		// The text is refitted only when the symbol changes, because fitting builds text layouts
		// repeatedly.
		if (!newText.equals(label.getText())) {
			label.setText(newText);
			fitText();
		}
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		label.layout(0, textOffset, tileSize, textOffset + tileSize);
	}
	
	/**
	 * Starts at 10/27 of the tile size and lowers the size by 2 pixels until the wrapped text
	 * height fits the padded inner width, stopping at 0. For a 108-pixel tile with 6-pixel
	 * padding, the box is 96 pixels and the first try is 40 pixels.
	 */
	private void fitText() {
		int targetSize = tileSize - label.getPaddingLeft() - label.getPaddingRight();
		float targetTextSize = tileSize * MAX_TEXT_SIZE_RATIO;
		int textHeight = calcLabelHeight(targetSize, targetTextSize);
		while (textHeight > targetSize) {
			targetTextSize -= 2;
			if (targetTextSize <= 0) {
				targetTextSize = 0;
				break;
			}
			textHeight = calcLabelHeight(targetSize, targetTextSize);
		}
		// Subtracting the top padding centers the text itself, not the padded label, vertically.
		textOffset = Math.round((tileSize - textHeight) / 2f - label.getPaddingTop());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
		// Spacing multiplier 1 and extra 0 match the StaticLayout used for measuring, so the drawn
		// height equals the measured one.
		label.setLineSpacing(0, 1);
	}
	
	private int calcLabelHeight(int width, float textSize) {
		TextPaint paint = new TextPaint(label.getPaint());
		paint.setTextSize(textSize);
		StaticLayout layout = new StaticLayout(label.getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
		return layout.getHeight();
	}
	
	public static float calcRadius(float tileSize) {
		return tileSize * RADIUS_RATIO;
	}
	
}
