/*
 * Edits game settings passed in through the launching intent, shows them in six numeric text boxes
 * and a sound checkbox, and hands the edited values back as the activity result. Pressing back
 * checks every box against its range before returning; invalid input raises an alert and keeps the
 * screen open. Tile and cell probabilities are edited in a separate list activity and come back
 * through onActivityResult. Restoring defaults replaces grid size and settings and returns at
 * once.
 */
package com.fendabex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class SettingsActivity extends Activity {
	
	/**
	 * The text box ids, title ids, minimums and maximums are parallel arrays in one order: basis,
	 * width, height, insert at start, insert after move, animation speed.
	 */
	private static int[] textboxIds = {R.id.basis, R.id.width, R.id.height, R.id.insert_at_start, R.id.insert_after_move, R.id.animation_speed};
	private static int[] titleIds = {R.id.basis_text, R.id.width_text, R.id.height_text, R.id.insert_at_start_text, R.id.insert_after_move_text, R.id.animation_speed_text};

	private static int[] minimums;

	private static int[] maximums;

	static {
		// Only the first three minimums are assigned; the last three keep the array default of 0.
		minimums = new int[6];
		minimums[0] = GameSettings.MIN_BASIS;
		minimums[1] = GameSettings.MIN_DIM;
		minimums[2] = GameSettings.MIN_DIM;
		maximums = new int[]{GameSettings.MAX_BASIS, GameSettings.MAX_DIM, GameSettings.MAX_DIM, GameSettings.MAX_INSERT, GameSettings.MAX_INSERT, GameSettings.MAX_ANI_SPEED};
	}
	
	private CheckBox sound;
	private EditText[] textboxes;
	private float[] cellProbs;
	private int width;
	private int height;
	private GameSettings gs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		ColorSchemeHelper.colorSettingsActivity(this);
		
		sound = (CheckBox) findViewById(R.id.sound);
		
		textboxes = new EditText[textboxIds.length];
		for (int i=0; i < textboxes.length; i++) {
			textboxes[i] = (EditText) findViewById(textboxIds[i]);
		}
		
		Intent intent = this.getIntent();
		
		width = intent.getIntExtra(Util.EXTRA_WIDTH, Util.DEFAULT_GRID_SIZE);
		height = intent.getIntExtra(Util.EXTRA_HEIGHT, Util.DEFAULT_GRID_SIZE);
		cellProbs = intent.getFloatArrayExtra(Util.EXTRA_CELL_PROBS);
		// gs is changed directly by saveSettings, onActivityResult and restoreDefaults before it
		// is sent back.
		gs = intent.getParcelableExtra(Util.EXTRA_GS);
		
		loadSettings();
	}
	
	private void loadSettings() {
		int[] values = {gs.basis, width, height, gs.insertAtStart, gs.insertAfterMove, gs.animationSpeed};
		for (int i=0; i < textboxIds.length; i++) {
			textboxes[i].setText(String.valueOf(values[i]));
		}
		sound.setChecked(gs.soundOn);
	}
	
	private void returnSettings(boolean defaultsRestored) {
		Intent returnData = new Intent();
		returnData.putExtra(Util.EXTRA_WIDTH, width);
		returnData.putExtra(Util.EXTRA_HEIGHT, height);
		returnData.putExtra(Util.EXTRA_CELL_PROBS, cellProbs);
		returnData.putExtra(Util.EXTRA_GS, gs);
		returnData.putExtra(Util.EXTRA_DEFAULTS_RESTORED, defaultsRestored);
		setResult(RESULT_OK, returnData);
		finish();
	}
	
	/**
	 * Parses every box in order and stops at the first text that is not an integer or lies outside
	 * its inclusive range, showing an alert and returning false. Fields are assigned only after
	 * the loop, so a failure leaves width, height and gs untouched. For example, 'abc' in the
	 * height box fails at index 2, and the later boxes are never checked.
	 */
	private boolean saveSettings() {
		int[] values = new int[textboxIds.length];
		for (int i=0; i < textboxIds.length; i++) {
			String text = textboxes[i].getText().toString();
			String name = ((TextView)findViewById(titleIds[i])).getText().toString();
			try {
				int value = Integer.parseInt(text);
				if (value >= minimums[i] && value <= maximums[i]) {
					values[i] = value;
				} else {
					showParseErrorAlert(text, name, minimums[i], maximums[i]);
					return false;
				}
			} catch (NumberFormatException nfe) {
				showParseErrorAlert(text, name, minimums[i], maximums[i]);
				return false;
			}
		}
		
		gs.basis = values[0];
		width = values[1];
		height = values[2];
		gs.insertAtStart = values[3];
		gs.insertAfterMove = values[4];
		gs.animationSpeed = values[5];
		gs.soundOn = sound.isChecked();
		return true;
	}
	
	private void showParseErrorAlert(String value, String name, int minimum, int maximum) {
		String part1 = this.getString(R.string.parse_error_1);
		String part2 = this.getString(R.string.parse_error_2);
		String part3 = this.getString(R.string.parse_error_3);
		String part4 = this.getString(R.string.parse_error_4);
		String part5 = this.getString(R.string.parse_error_5);
		// The message is the five localized pieces interleaved with the entered text, the field
		// title, the minimum and the maximum.
		Util.showAlert(this, this.getString(R.string.parse_error), part1 + value + part2 + name + part3 + minimum + part4 + maximum + part5, this.getString(android.R.string.ok), null, null, null);
	}
	
	public void editTileProbs(View view) {
		// open edit tile probabilities dialog
		Intent intent = new Intent(this, LabeledEditTextListActivity.class);
		intent.putExtra(Util.EXTRA_VALUES, gs.tileProbs);
		intent.putExtra(Util.EXTRA_REQUEST_CODE, Util.TILE_PROBS_REQUEST_CODE);
		startActivityForResult(intent, Util.TILE_PROBS_REQUEST_CODE);
	}
	
	public void editCellProbs(View view) {
		// reset the size textboxes to the width and height the cell probabilities belong to
		textboxes[1].setText(String.valueOf(width));
		textboxes[2].setText(String.valueOf(height));
		
		// open edit cell probabilities dialog
		Intent intent = new Intent(this, LabeledEditTextListActivity.class);
		// The width goes along as label data, so the list activity receives the row width together
		// with the flat cell array.
		intent.putExtra(Util.EXTRA_VALUES, cellProbs);
		intent.putExtra(Util.EXTRA_LABEL_DATA, width);
		intent.putExtra(Util.EXTRA_REQUEST_CODE, Util.CELL_PROBS_REQUEST_CODE);
		startActivityForResult(intent, Util.CELL_PROBS_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an accepted result is applied. The request code decides whether the returned array
		// replaces the tile or the cell probabilities, and any other code is ignored.
		if (resultCode == RESULT_OK) {
			float[] values = data.getFloatArrayExtra(Util.EXTRA_VALUES);
			switch (requestCode) {
				case Util.TILE_PROBS_REQUEST_CODE:
					gs.tileProbs = values;
					break;
				case Util.CELL_PROBS_REQUEST_CODE:
					cellProbs = values;
					break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves the screen only when every field is valid; otherwise the alert shows and the
		// activity stays open.
		if (saveSettings()) {
			returnSettings(false);
		}
	}
	
	public void restoreDefaults(View view) {
		Util.showAlert(this, this.getString(R.string.restore_defaults), this.getString(R.string.restore_defaults_message), this.getString(R.string.restore_defaults_confirm), new DialogInterface.OnClickListener() {
			// Runs only on confirm. Grid size and settings are reset and returned right away with
			// defaultsRestored set, without reading the text boxes, while cellProbs is sent back
			// as it was.
			public void onClick(DialogInterface dialog, int which) {
				width = Util.DEFAULT_GRID_SIZE;
				height = Util.DEFAULT_GRID_SIZE;
				gs = GameSettings.defaultSettings();
				returnSettings(true);
			}
		}, this.getString(android.R.string.cancel), null);
	}
	
	public void help(View view) {
		Intent helpIntent = new Intent(this, HelpActivity.class);
		this.startActivity(helpIntent);
	}
	
}
