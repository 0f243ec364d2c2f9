/*
 * Goes from a new game into settings, then into the list editor for tile weights or cell weights.
 * It clicks the editor's buttons and types into its rows, then backs out through both screens and
 * restarts, so the start tiles show whether the edited weights reached the game. openEditor stores
 * the game and settings activities in a and s, and backToGameAndRestart returns results to them in
 * that order.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tile and cell probability editors, opened from settings. */
@RunWith(RobolectricTestRunner.class)
public class ProbabilitiesTest {

    private static View row(LabeledEditTextListActivity list, int position) {
        GridView rows = list.findViewById(R.id.list);
        // A GridView's children are only its visible rows, so the position is offset by the first
        // visible one, and only rows on screen can be read.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static String label(LabeledEditTextListActivity list, int position) {
        View label = ((LinearLayout) row(list, position)).getChildAt(0);
        // Tile rows are labelled by a TileView and cell rows by a TextView.
        return (label instanceof TileView ? ((TileView) label).label : (TextView) label).getText().toString();
    }

    /** The first count values shown, joined by spaces. */
    private static String shown(LabeledEditTextListActivity list, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "" : " ").append(((EditText) row(list, i).findViewById(R.id.text)).getText());
        }
        return sb.toString();
    }

    /** Focuses a row's box and types over its text, as a keyboard does. */
    private static void type(LabeledEditTextListActivity list, int position, String text) {
        EditText box = row(list, position).findViewById(R.id.text);
        box.requestFocus();
        // Focusing the box and replacing the Editable's contents changes the text in place, as
        // typing does.
        box.getText().replace(0, box.getText().length(), text);
    }

    private MainActivity a;
    private SettingsActivity s;

    /** Opens settings from a new game, then the editor behind button, showing count rows. */
    private LabeledEditTextListActivity openEditor(int button, int count) {
        a = Player.launch();
        Player.click(a, R.id.settings);
        s = Player.open(a, SettingsActivity.class);
        Player.click(s, button);
        LabeledEditTextListActivity list = Player.open(s, LabeledEditTextListActivity.class);
        // The tile editor has 66 rows, one per tile code, and the cell editor has 16 for the 4 by
        // 4 board.
        assertEquals(count, ((GridView) list.findViewById(R.id.list)).getAdapter().getCount());
        return list;
    }

    /** Back through both screens, then a restart, whose start tiles follow the new weights. */
    private String backToGameAndRestart(LabeledEditTextListActivity list) {
        Player.back(list, s);
        Player.back(s, a);
        Player.click(a, R.id.restart);
        return Player.tiles(a);
    }

    @Test
    public void tileProbabilityButtonsWorkAndNewTilesFollowTheWeights() {
        LabeledEditTextListActivity list = openEditor(R.id.edit_tile_probs, 66);
        assertEquals("2 4 8", label(list, 2) + " " + label(list, 3) + " " + label(list, 4));
        // Row position is the tile code: the defaults weight code 2 at 0.9 and code 3 at 0.1.
        assertEquals("0.0 0.0 0.9 0.1 0.0", shown(list, 5));

        // Up shifts every value one row towards code 0, and each down shifts them one row the
        // other way.
        Player.click(list, R.id.up);
        assertEquals("0.0 0.9 0.1 0.0 0.0", shown(list, 5));
        Player.click(list, R.id.down);
        Player.click(list, R.id.down);
        assertEquals("0.0 0.0 0.0 0.9 0.1", shown(list, 5));
        Player.click(list, R.id.one);
        Player.click(list, R.id.normalize);
        // All 66 rows set to one and then normalized hold 1/66 each, shown as the float
        // 0.015151516.
        assertEquals("0.015151516", shown(list, 1));
        Player.click(list, R.id.reset);
        assertEquals("0.0 0.0 0.9 0.1 0.0", shown(list, 5));

        type(list, 2, "many");
        Player.click(list, R.id.normalize);
        assertEquals("Could not read 1 entry; it counts as 0.", ShadowToast.getTextOfLatestToast());
        // "many" counts as 0, so only code 3's 0.1 is left, and normalizing makes it 1.0.
        assertEquals("0.0 0.0 0.0 1.0 0.0", shown(list, 5));

        Player.click(list, R.id.zero);
        type(list, 4, "1");
        String tiles = backToGameAndRestart(list);
        // Only code 4, labelled 8, has weight, so the restart shows two 8s and nothing else.
        assertTrue(tiles, tiles.matches("[8. /]+") && tiles.replaceAll("[^8]", "").length() == 2);
    }

    @Test
    public void cellProbabilitiesAreLabelledByCellAndZeroWeightCellsGetNoTile() {
        LabeledEditTextListActivity list = openEditor(R.id.edit_cell_probs, 16);
        // Cells are listed row by row over 4 columns and labelled (x + 1, y + 1), so position 1 is
        // (2, 1) and position 4 is (1, 2).
        assertEquals("(1, 1) (2, 1) (1, 2)", label(list, 0) + " " + label(list, 1) + " " + label(list, 4));
        // Each of the 16 cells defaults to 1/16 = 0.0625.
        assertEquals("0.0625 0.0625", shown(list, 2));

        Player.click(list, R.id.zero);
        type(list, 0, "1");
        type(list, 5, "0.5");
        String tiles = backToGameAndRestart(list);
        // Positions 0 and 5 are cells (1, 1) and (2, 2). They are the only weighted cells, so the
        // two start tiles take one each.
        assertTrue(tiles, tiles.matches("[24] \\. \\. \\./\\. [24] \\. \\./\\. \\. \\. \\./\\. \\. \\. \\."));
    }

    @Test
    public void anyOtherRequestCodeFinishesTheEditorAtOnce() {
        Intent values = new Intent().putExtra(Util.EXTRA_VALUES, new float[] {1});
        // Started without a request code for result, the editor is already finishing when setup
        // returns.
        assertTrue(Robolectric.buildActivity(LabeledEditTextListActivity.class, values).setup().get().isFinishing());
    }
}
