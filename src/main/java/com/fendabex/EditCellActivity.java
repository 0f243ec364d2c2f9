/*
 * Screen for editing one grid cell: it receives the cell's coordinates, tile code and probability
 * as intent extras and returns them with a chosen tile code. A grid offers one TileView per tile
 * code; clicking position n returns tile code n, the Empty and Absent buttons return those two
 * codes, and back returns the original code. Each path ends in finishEditCell, which always
 * reports RESULT_OK with the probability typed in the textbox.
 */
package com.fendabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

public class EditCellActivity extends Activity {
	
	private int x, y, tileCode;
	private EditText probability;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_cell);
		ColorSchemeHelper.colorEditCellActivity(this);
		
		Intent intent = getIntent();
		x = intent.getIntExtra(Util.EXTRA_X, 0);
		y = intent.getIntExtra(Util.EXTRA_Y, 0);
		// Empty when the extra is missing, the same code the Empty button returns.
		tileCode = intent.getIntExtra(Util.EXTRA_TILE_CODE, Tile.EMPTY_CODE);

        probability = (EditText)findViewById(R.id.probability);
        probability.setText(String.valueOf(intent.getFloatExtra(Util.EXTRA_CELL_PROB, 0)));
        TextView title = (TextView)findViewById(R.id.edit_cell_title);
		title.setText(getString(R.string.edit_cell) + Util.coordsToString(x, y));

        GridView cellOptions = (GridView)findViewById(R.id.cell_options);
        cellOptions.setAdapter(new TileViewAdapter(this));
        cellOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finishEditCell(position);
			}
		});
	}
	
	private void finishEditCell(int newTileCode) {
		Intent returnData = new Intent();
		returnData.putExtra(Util.EXTRA_X, x);
		returnData.putExtra(Util.EXTRA_Y, y);
		returnData.putExtra(Util.EXTRA_TILE_CODE, newTileCode);

        float probability = 0;
        String probText = this.probability.getText().toString();
        try {
            // When parsing throws NumberFormatException a warning is shown and 0 is returned
            // instead.
            probability = Util.parseFloat(probText, 0, 1);
        } catch(NumberFormatException e) {
            Util.invalidProbWarning(this, 1);
        }

        returnData.putExtra(Util.EXTRA_CELL_PROB, probability);
		setResult(RESULT_OK, returnData);
        finish();
	}

    public void empty(View view) {
        finishEditCell(Tile.EMPTY_CODE);
    }

    public void absent(View view) {
        finishEditCell(Tile.ABSENT_CODE);
    }
	
	@Override
	public void onBackPressed() {
        // Back keeps the original tile code but still saves the typed probability.
        finishEditCell(tileCode);
	}

	private class TileViewAdapter extends BaseAdapter {

		private Context context;

		public TileViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// One per tile code, as colored by ColorSchemeHelper and as long as
			// GameSettings.tileProbs.
			return Util.STAGES;
		}

		@Override
		public Object getItem(int position) {
			// Nothing reads items; the click handler uses only the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TileView t;
            // Recycled views keep their size and only change tile code; new ones are sized from
            // the dimension resource.
            if (convertView == null) {
                float size = context.getResources().getDimension(R.dimen.edit_cell_tile_size);
                int sizeInt = Math.round(size);
                t = new TileView(context, position, size);
                t.setLayoutParams(new AbsListView.LayoutParams(sizeInt, sizeInt));
            } else {
                t = (TileView) convertView;
                t.setTileCode(position);
            }
			return t;
		}
	}
}
