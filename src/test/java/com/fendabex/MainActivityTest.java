/*
 * Plays MainActivity under Robolectric through Player. Each test first saves settings and a board
 * to the preferences the activity reads at start, then launches it. It then swipes, clicks buttons
 * or long-presses, and checks tile labels, the score text and view visibilities; it reaches the
 * grid and the sound pool through private fields. onlyNewTile fixes the code of every new tile, so
 * the board after each move can be asserted exactly. leavingAndStartingAgainRestoresTheGame
 * destroys one activity and launches another, showing that the saved game carries the history
 * across.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** The game screen, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The empty and absent tile codes, as Player.board reads them.
     */
    private static final int E = -1, ABSENT = -2;

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static int tileCount(String tiles) {
        // Turns dots and slashes into spaces and counts the labels that are left.
        return tiles.replaceAll("[./ ]", " ").trim().split(" +").length;
    }

    /** Settings whose new tiles are all of one tile code. */
    private static GameSettings onlyNewTile(int tileCode) {
        GameSettings gs = GameSettings.defaultSettings();
        // Zeroing first matters, because the defaults shown in the tile editor give code 2 weight
        // 0.9 and code 3 weight 0.1.
        java.util.Arrays.fill(gs.tileProbs, 0);
        gs.tileProbs[tileCode] = 1;
        return gs;
    }

    @Test
    public void startShowsNewBoardWithTwoTiles() {
        MainActivity a = Player.launch();
        String tiles = Player.tiles(a);
        // A new game has 4 rows and two tiles, each labelled 2 or 4.
        assertEquals(4, tiles.split("/").length);
        assertEquals(2, tileCount(tiles));
        assertTrue(tiles.matches("[.24 /]+"));
        assertEquals("0", text(a, R.id.score));
        assertEquals(View.INVISIBLE, visibility(a, R.id.undo));
        assertEquals(View.INVISIBLE, visibility(a, R.id.redo));
    }

    @Test
    public void swipesSlideMergeOnceAddATileAndPlayTheirSounds() {
        GameSettings gs = onlyNewTile(2);
        gs.soundOn = true;
        Grid grid = new Grid();
        grid.loadGridState(Player.board(new int[] {2, 2, 2, 2}, new int[] {E, E, E, E}));
        grid.setCellProbs(new float[][] {{0, 1}, {0, 0}, {0, 0}, {0, 0}}); // new tiles only at (1, 2)
        Player.save(gs, GridState.fromGrid(grid, false));
        MainActivity a = Player.launch();
        ShadowSoundPool sounds = shadowOf((SoundPool) Player.field(a, "soundPool"));

        // Nothing can move up, so the nope sound plays and no tile is added.
        Player.fling(a, 0, -200); // up: nothing can move
        assertEquals("2 2 2 2/. . . .", Player.tiles(a));
        assertEquals("0", text(a, R.id.score));
        assertTrue(sounds.wasResourcePlayed(R.raw.nope));

        Player.fling(a, -200, 0); // left: each pair merges once
        // The four 2s become 4 4 and score 4 + 4 = 8. The new 2 lands in the one weighted cell,
        // column 0 of row 1.
        assertEquals("4 4 . ./2 . . .", Player.tiles(a));
        assertEquals("8", text(a, R.id.score));
        assertEquals("+8", text(a, R.id.score_change));
        assertTrue(sounds.wasResourcePlayed(R.raw.latch));
        assertTrue(!sounds.wasResourcePlayed(R.raw.thud));

        // The 2 at column 0 of row 1 blocks the first 4.
        Player.fling(a, 0, 200); // down: the second 4 slides, nothing merges, no cell is free
        assertEquals("4 . . ./2 4 . .", Player.tiles(a));
        assertEquals("8", text(a, R.id.score));
        // Thud is first heard on this move, where the one weighted cell is taken and no new tile
        // appears.
        assertTrue(sounds.wasResourcePlayed(R.raw.thud));
    }

    @Test
    public void gameOverShowsWhenNothingCanMoveAndHidesOnUndo() {
        Player.save(onlyNewTile(5), Player.board(new int[] {2, 3}, new int[] {4, E}));
        MainActivity a = Player.launch();
        assertEquals(View.INVISIBLE, visibility(a, R.id.game_over));
        // Labels 2 4 / 8 . become 2 4 / 16 8: the 8 slides right and a code-5 tile, labelled 16,
        // fills the freed cell. No neighbours are equal any more.
        Player.fling(a, 200, 0);
        assertEquals("2 4/16 8", Player.tiles(a));
        assertEquals(View.VISIBLE, visibility(a, R.id.game_over));
        Player.click(a, R.id.undo);
        // Undo restores the board from before the move and hides the game-over view.
        assertEquals("2 4/8 .", Player.tiles(a));
        assertEquals(View.INVISIBLE, visibility(a, R.id.game_over));
    }

    @Test
    public void undoAndRedoStepThroughBoardsAndShowOnlyWhenTheyCanAct() {
        Player.save(onlyNewTile(2), Player.board(new int[] {2, 2, E, ABSENT}));
        MainActivity a = Player.launch();
        assertEquals(View.INVISIBLE, visibility(a, R.id.undo));
        // The 2 2 pair merges into 4 at column 2, where the absent cell stops it. The new 2 goes
        // to column 0 or 1, so the result is checked against both.
        Player.fling(a, 200, 0);
        String moved = Player.tiles(a);
        assertTrue(moved, moved.matches("(2 \\.|\\. 2) 4 \\."));
        assertEquals(View.VISIBLE, visibility(a, R.id.undo));
        assertEquals(View.INVISIBLE, visibility(a, R.id.redo));

        Player.click(a, R.id.undo);
        assertEquals("2 2 . .", Player.tiles(a));
        assertEquals("0", text(a, R.id.score));
        assertEquals(View.INVISIBLE, visibility(a, R.id.undo));
        assertEquals(View.VISIBLE, visibility(a, R.id.redo));

        Player.click(a, R.id.redo);
        assertEquals(moved, Player.tiles(a));
        // Redo also brings back the score of 4 from the merge.
        assertEquals("4", text(a, R.id.score));
        assertEquals(View.VISIBLE, visibility(a, R.id.undo));
        assertEquals(View.INVISIBLE, visibility(a, R.id.redo));
    }

    @Test
    public void restartClearsTilesAndScoreButKeepsAbsentCellsAndWeights() {
        Grid grid = new Grid();
        grid.loadGridState(Player.board(new int[] {2, 2, ABSENT, E}));
        grid.setCellProb(3, 0, 0);
        Player.save(onlyNewTile(3), GridState.fromGrid(grid, false));
        MainActivity a = Player.launch();
        Player.fling(a, -200, 0);
        // The 2s merge into 4 at cell 0. The new code-3 tile, labelled 4, can only go to cell 1:
        // cell 2 is absent and cell 3 has weight 0.
        assertEquals("4 4 . .", Player.tiles(a));
        assertEquals("4", text(a, R.id.score));

        Player.click(a, R.id.restart);
        assertEquals("4 4 . .", Player.tiles(a)); // two start tiles, none in the weight-0 cell
        assertEquals("0", text(a, R.id.score));
        Grid after = (Grid) Player.field(a, "grid");
        assertEquals(ABSENT, after.getTileCode(2, 0));
        assertEquals(0f, after.getCellProb(3, 0), 0);
        // Cell (0, 0) keeps its default weight of 0.25 through the restart.
        assertEquals(0.25f, after.getCellProb(0, 0), 0);
    }

    @Test
    public void longPressResetsBasisToTwoAfterConfirming() {
        GameSettings gs = GameSettings.defaultSettings();
        gs.basis = 3;
        Player.save(gs, Player.board(new int[] {2, 3}));
        MainActivity a = Player.launch();
        // In basis 3, code 2 is labelled 3 and code 3 is labelled 6.
        assertEquals("3 6", Player.tiles(a));

        Player.longPress(a);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.reset_basis), shadowOf(dialog).getMessage().toString());
        // The reset runs after the positive button is clicked, and the idle lets the work it posts
        // finish. The tiles keep their codes and are relabelled 2 and 4.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(100);
        assertEquals("2 4", Player.tiles(a));
        assertEquals(2, a.getGameSettings().basis);
        GridView2048 board = a.findViewById(R.id.grid);
        for (int i = 0; i < board.getChildCount(); i++) { // basis 2's default palette
            TileView tile = (TileView) board.getChildAt(i);
            // Each tile's fill is checked, so the colours were rebuilt along with the symbols.
            int color = tile.getTileCode() == 2 ? Color.rgb(238, 228, 218) : Color.rgb(237, 224, 200);
            assertEquals(color, ((GradientDrawable) tile.getBackground()).getColor().getDefaultColor());
        }
    }

    @Test
    public void leavingAndStartingAgainRestoresTheGame() {
        GameSettings gs = onlyNewTile(2);
        gs.basis = 5;
        Player.save(gs, Player.board(new int[] {2, 2, E, E}));
        ActivityController<MainActivity> first = Player.start();
        // In basis 5 the pair merges into code 3, labelled 10, which is also the score. A new
        // code-2 tile, labelled 5, is added.
        Player.fling(first.get(), -200, 0);
        String moved = Player.tiles(first.get());
        Player.fling(first.get(), 200, 0);
        // Moving right and then undoing leaves both an undo and a redo step to restore.
        Player.click(first.get(), R.id.undo);
        first.pause().stop().destroy();

        MainActivity again = Player.launch();
        assertEquals(moved, Player.tiles(again));
        assertEquals("10", text(again, R.id.score));
        assertEquals(5, again.getGameSettings().basis);
        assertEquals(View.VISIBLE, visibility(again, R.id.undo));
        assertEquals(View.VISIBLE, visibility(again, R.id.redo));
        Player.click(again, R.id.undo);
        // A second undo reaches the saved start board.
        assertEquals("5 5 . .", Player.tiles(again));
    }
}
