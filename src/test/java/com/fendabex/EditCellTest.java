/*
 * Drives the cell editor from end to end. Player taps a board cell, opens the EditCellActivity
 * that the tap asked for, changes it and hands its result back. The test then reads the shown
 * labels and the private Grid to see what changed. Every step reuses the same game activity and
 * grid, so each later step sees the earlier edits.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing one cell by tapping it on the board. */
@RunWith(RobolectricTestRunner.class)
public class EditCellTest {

    /**
     * A tap only queues a start request on the game activity, so open has to follow before the
     * next tap; open takes the pending request and asserts its class.
     */
    private static EditCellActivity edit(MainActivity a, int x, int y) {
        Player.tapCell(a, x, y);
        return Player.open(a, EditCellActivity.class);
    }

    private static void typeProbability(EditCellActivity e, String text) {
        ((EditText) e.findViewById(R.id.probability)).setText(text);
    }

    @Test
    public void tappedCellGetsTheChosenTileEmptinessAbsenceAndProbability() {
        Player.save(GameSettings.defaultSettings(), Player.board(new int[] {2, -1}, new int[] {-1, -1}));
        MainActivity a = Player.launch();
        Grid grid = (Grid) Player.field(a, "grid");

        EditCellActivity e = edit(a, 1, 0);
        // Cell x=1, y=0 is titled (2, 1): the title counts from one and puts the column first.
        assertEquals("Edit cell (2, 1)", ((TextView) e.findViewById(R.id.edit_cell_title)).getText().toString());
        // 0.25 is the default weight on this 2 by 2 board, one quarter for each of its four cells.
        assertEquals("0.25", ((EditText) e.findViewById(R.id.probability)).getText().toString());
        GridView options = e.findViewById(R.id.cell_options);
        assertEquals(66, options.getAdapter().getCount());
        // Option position 4 is tile code 4, which basis 2 labels 8.
        TileView eight = (TileView) options.getChildAt(4);
        assertEquals("8", eight.label.getText().toString());
        options.performItemClick(eight, 4, 4);
        Player.returnResult(e, a);
        assertEquals("2 8/. .", Player.tiles(a));

        e = edit(a, 0, 0);
        typeProbability(e, "0.5");
        // Back still hands a result to the game, and the grid takes the typed 0.5 weight from it
        // while the tile stays as it was.
        Player.back(e, a);
        assertEquals("2 8/. .", Player.tiles(a));
        assertEquals(0.5f, grid.getCellProb(0, 0), 0);

        e = edit(a, 0, 1);
        // The unreadable text raises a toast and is read as 0, so the cell's weight becomes 0.
        typeProbability(e, "lots");
        Player.click(e, R.id.empty);
        assertEquals("Could not read 1 entry; it counts as 0.", ShadowToast.getTextOfLatestToast());
        Player.returnResult(e, a);
        assertEquals(0f, grid.getCellProb(0, 1), 0);

        e = edit(a, 1, 0);
        Player.click(e, R.id.absent);
        Player.returnResult(e, a);
        assertEquals("2 ./. .", Player.tiles(a));
        // The absent cell shows as "." like an empty one, but it still holds the ABSENT code
        // checked below.
        Player.fling(a, 200, 0); // the absent cell blocks the 2
        assertEquals("2 ./. .", Player.tiles(a));
        assertEquals(Tile.ABSENT_CODE, grid.getTileCode(1, 0));

        Player.tap(a, 1, 1); // the padding outside the board
        // No start request is queued, so a tap that misses every cell opens no editor.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
