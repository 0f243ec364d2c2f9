package com.fendabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a list of a few editable text boxes.
 */
public class LabeledEditTextListActivity extends Activity {

	/**
	 * Built in onCreate from the request code. Its row count always equals defaultValues.length,
	 * and setValues, getValues, zero and one all rely on that.
	 */
	Adapter adapter;
	/**
	 * These are the values the caller passed in. reset restores them, and zero and one take their
	 * row count from their length.
	 */
	float[] defaultValues;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labeled_edit_text_list);
		ColorSchemeHelper.colorLabeledTextViewListActivity(this);
		
		// Data
		int titleId = 0;
		Intent data = getIntent();
		defaultValues = data.getFloatArrayExtra(Util.EXTRA_VALUES);
		// The tile and cell probability request codes choose the adapter type. Any other code
		// finishes the activity.
		switch (data.getIntExtra(Util.EXTRA_REQUEST_CODE, 0)) {
		case Util.TILE_PROBS_REQUEST_CODE: // Column of tiles
			titleId = R.string.tile_probs;
			adapter = new TileProbsAdapter(this, defaultValues.length, null);
			break;
		case Util.CELL_PROBS_REQUEST_CODE: // Table of numbers
			titleId = R.string.cell_probs;
			// This is the grid width for the cell labels. It becomes labelData and turns a flat
			// index into x and y.
			int width = data.getIntExtra(Util.EXTRA_LABEL_DATA, 0);
			adapter = new CellProbsAdapter(this, defaultValues.length, width);
			break;
		default:
			finish();
			return;
		}
		
		// Action bar
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(titleId));
		
		// Main list view
		GridView list = (GridView) findViewById(R.id.list);
		list.setAdapter(adapter);
		// Fills the adapter's text buffers after the adapter is attached. Rows created later
		// display these buffers.
		setValues(defaultValues);
		
	}
	
	/**
	 * values must hold at least adapter.getCount() entries.
	 */
	private void setValues(float[] values) {
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.setText(i, String.valueOf(values[i]));
		}
	}
	
	/**
	 * Reads every text box back as a float. A box that fails to parse stores 0 and adds one to
	 * fails. The total is reported once, after the loop.
	 */
	private float[] getValues() {
		float[] values = new float[adapter.getCount()];
		int fails = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			float value = 0;
			try { 
				value = Util.parseFloat(adapter.getText(i), 0, 1);
			} catch (NumberFormatException ex) {
				fails++;
			}
			values[i] = value;
		}
		Util.invalidProbWarning(this, fails);
		return values;
	}
	
	/**
	* Called when the zero button is pressed.
	*/
	public void zero(View view) {
		setValues(new float[defaultValues.length]);
		adapter.notifyDataSetChanged();
	}
	
	/**
	* Called when the one button is pressed.
	*/
	public void one(View view) {
		float[] ones = new float[defaultValues.length];
		for (int i = 0; i < ones.length; i++) {
			ones[i] = 1;
		}
		setValues(ones);
		adapter.notifyDataSetChanged();
	}
	
	/**
	* Called when the move-up button is pressed.
	*/
	public void up(View view) {
		// Rotates the rows up by one, so {a, b, c} becomes {b, c, a}.
		float[] values = getValues();
		float first = values[0];
		for (int i = 0; i < values.length-1; i++) {
			values[i] = values[i+1];
		}
		values[values.length-1] = first;
		setValues(values);
		adapter.notifyDataSetChanged();
	}
	
	/**
	* Called when the move-down button is pressed.
	*/
	public void down(View view) {
		// Rotates the rows down by one, so {a, b, c} becomes {c, a, b}.
		float[] values = getValues();
		float last = values[values.length-1];
		for (int i = values.length-1; i > 0; i--) {
			values[i] = values[i-1];
		}
		values[0] = last;
		setValues(values);
		adapter.notifyDataSetChanged();
	}
	
	/**
	* Called when the normalize button is pressed.
	*/
	public void normalize(View view) {
		setValues(Util.normalize(getValues()));
		adapter.notifyDataSetChanged();
	}
	
	/**
	* Called when the reset button is pressed.
	*/
	public void reset(View view) {
		setValues(defaultValues);
		adapter.notifyDataSetChanged();
	}
	
	/**
	* Called when the user presses the back button.
	*/
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// Back returns the current values with RESULT_OK instead of cancelling, so edits are
		// always handed back.
		data.putExtra(Util.EXTRA_VALUES, getValues());
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	private class TileProbsAdapter extends Adapter {

		public TileProbsAdapter(Context context, int count, Object labelData) {
			super(context, count, labelData);
		}

		@Override
		public View generateLabel(int position) {
			// getDimension gives pixels. The raw float goes to TileView, and the rounded value
			// sizes the square layout.
			float size = context.getResources().getDimension(R.dimen.tile_probs_tile_size);
			int tileSize = Math.round(size);
			TileView label = new TileView(context, position, size);
			label.setLayoutParams(new LinearLayout.LayoutParams(tileSize, tileSize));
			return label;
		}
		
	}
	
	private class CellProbsAdapter extends Adapter {

		public CellProbsAdapter(Context context, int count, Object labelData) {
			super(context, count, labelData);
		}
		
		@Override
		public View generateLabel(int position) {
			// Calculate position in the 2D list.
			int width = (Integer)labelData;
			int x = position % width;
			int y = position / width;
			// Make a text box and display the position.
			TextView label = (TextView) LayoutInflater.from(context).inflate(R.layout.textbox_title, null);
			ColorSchemeHelper.colorText(label);
			label.setText(Util.coordsToString(x, y));
			return label;
		}
		
	}
	
	/**
	 * A custom adapter for a list of editable text boxes.
	 */
	public abstract class Adapter extends BaseAdapter {
		
		protected Context context;
		protected Object labelData;
		
		/**
		 * Holds one Editable per row. Rows display these, and focus changes store the row's text
		 * back here.
		 */
		private Editable[] strings;
		
		public Adapter(Context context, int count, Object labelData) {
			this.context = context;
			this.labelData = labelData;
			strings = new SpannableStringBuilder[count];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = new SpannableStringBuilder();
			}
		}
		
		public String getText(int position) {
			return strings[position].toString();
		}
		
		/**
		 * Replaces the contents of the existing buffer in this slot, not the slot itself.
		 */
		public void setText(int position, String text) {
			strings[position].clear();
			strings[position].append(text);
		}
		
		/**
		 * Puts the given Editable itself into the slot.
		 */
		public void setText(int position, Editable text) {
			strings[position] = text;
		}
		
		public abstract View generateLabel(int position);
		
		@Override
		public int getCount() {
			return strings.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// p is final so the focus listener below captures the position this view shows now.
			final int p = position;
			
			// Try to use the held View.
			if (convertView == null) {
				// No View found, so make one and hold it for later.
				convertView = LayoutInflater.from(context).inflate(R.layout.labeled_edit_text_list_row, null);
				// Let the row wrap its content.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				// Construct a ViewHolder.
				ViewHolder holder = new ViewHolder();
				holder.text = (EditText) convertView.findViewById(R.id.text);
				// The label sits at index 0, ahead of the text box in the row.
				holder.label = generateLabel(p);
				((LinearLayout)convertView).addView(holder.label, 0);
				ColorSchemeHelper.colorTextbox(holder.text);
				// Hold the View.
				convertView.setTag(holder);
			} else {
				// The View was found, so replace its label.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				((LinearLayout)convertView).removeViewAt(0);
				// A reused row may have shown another position, so its label is rebuilt for this
				// one.
				holder.label = generateLabel(p);
				((LinearLayout)convertView).addView(holder.label, 0);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			// Update values.
			holder.text.setText(strings[p]);
			
			// Save changed input.
			holder.text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// Runs on both gaining and losing focus, storing the EditText's own Editable.
					setText(p, ((EditText) view).getText());
				}
			});
			
			// Give the updated View back.
			return convertView;
		}
		
		/**
		 * Describes a true list row element.
		 */
		private class ViewHolder {
			public View label;
			public EditText text;
		}
		
	}

}
