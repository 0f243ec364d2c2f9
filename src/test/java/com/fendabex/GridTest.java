/*
 * Checks the Grid rules without any UI. Boards are built with Player.board, and each move runs on
 * a fresh grid. Results are read back as raw tile codes, not labels, so "3" here is the tile that
 * basis 2 labels 4. The symbol scheme is set to basis 2 once before every test, and the asserted
 * scores match that basis's tile values.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;

/** The board's rules: moves, merges, new tiles and game over. */
public class GridTest {

    /**
     * The empty and absent tile codes, as Player.board reads them.
     */
    private static final int E = -1, A = -2;

    @BeforeClass
    public static void basisTwo() {
        SymbolSchemeHelper.createSymbolScheme(2);
    }

    private static Grid grid(int[]... rows) {
        Grid grid = new Grid();
        grid.loadGridState(Player.board(rows));
        return grid;
    }

    /** Tile codes row by row, rows joined by "/". */
    private static String codes(Grid grid) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                int code = grid.getTileCode(x, y);
                // Cells are joined by spaces and rows by "/". Empty cells print as "." and absent
                // cells as "#".
                sb.append(x == 0 ? (y == 0 ? "" : "/") : " ").append(code == E ? "." : code == A ? "#" : String.valueOf(code));
            }
        }
        return sb.toString();
    }

    /**
     * All four directions start from the same 4 by 4 board, so their results can be compared.
     * noUpgrades is expected to be true exactly when the move scores "0".
     */
    private static String moved(Grid.Swipe direction, String score) {
        Grid grid = grid(new int[] {2, 2, 2, E}, new int[] {E, E, E, E}, new int[] {3, E, E, 3}, new int[] {2, E, E, E});
        Grid.MoveData data = grid.move(direction, new ArrayList<Tile.TileMotion>());
        assertEquals(score, data.score.toString());
        assertEquals(score.equals("0"), data.noUpgrades);
        assertEquals(score, grid.getScore().toString());
        return codes(grid);
    }

    @Test
    public void eachDirectionSlidesTilesAndMergesEachPairOnceFromTheFarSide() {
        // Left turns row "2 2 2 ." into "3 2 . .", merging the leading pair, and row "3 . . 3"
        // into "4". The score 12 is 4 + 8, the basis-2 values of the two new tiles. Right merges
        // the trailing pair instead. Up and down only slide, because no equal tiles meet in any
        // column.
        assertEquals("3 2 . ./. . . ./4 . . ./2 . . .", moved(Grid.Swipe.LEFT, "12"));
        assertEquals(". . 2 3/. . . ./. . . 4/. . . 2", moved(Grid.Swipe.RIGHT, "12"));
        assertEquals("2 2 2 3/3 . . ./2 . . ./. . . .", moved(Grid.Swipe.UP, "0"));
        assertEquals(". . . ./2 . . ./3 . . ./2 2 2 3", moved(Grid.Swipe.DOWN, "0"));
    }

    @Test
    public void absentCellsBlockInertTilesNeverMergeAndInfinitiesStayInfinite() {
        // Row 0's first 2 sits against the absent cell and stays put, while the 2 2 pair merges
        // into 3. The inert 0s slide but don't merge. The pair of 65s is gone after the move and
        // the score reads infinity.
        Grid grid = grid(new int[] {2, A, 2, 2}, new int[] {E, 0, 0, 2}, new int[] {1, 1, 65, 65});
        ArrayList<Tile.TileMotion> motions = new ArrayList<>();
        grid.move(Grid.Swipe.LEFT, motions);
        assertEquals("2 # 3 ./0 0 2 ./1 1 . .", codes(grid));
        assertEquals("\u221E", grid.getScore().toString());
        assertFalse(motions.isEmpty());

        motions.clear();
        // A second left move joins the two 1s into a single 1.
        grid.move(Grid.Swipe.LEFT, motions);
        assertEquals("2 # 3 ./0 0 2 ./1 . . .", codes(grid));
        motions.clear();
        grid.move(Grid.Swipe.UP, motions);
        assertEquals("2 # 3 ./0 0 2 ./1 . . .", codes(grid));
        // A move that changes no cell reports no motions.
        assertTrue(motions.isEmpty());
    }

    @Test
    public void gameIsOverOnlyWhenNoTileCanMoveOrMerge() {
        // Over: no equal neighbours; 2s kept apart by an absent cell; inert tiles with no free
        // cell. Not over: an adjacent 3 3 pair, or an empty cell.
        assertTrue(grid(new int[] {2, 3}, new int[] {3, 2}).isGameOver());
        assertTrue(grid(new int[] {2, A, 2}).isGameOver());
        assertTrue(grid(new int[] {0, 0}).isGameOver());
        assertFalse(grid(new int[] {2, 3}, new int[] {3, 3}).isGameOver());
        assertFalse(grid(new int[] {2, 3}, new int[] {3, E}).isGameOver());
    }

    @Test
    public void newTilesGoOnlyToWeightedEmptyCellsAndFollowTileWeights() {
        // Tile weights are indexed by tile code, and only code 4 carries weight.
        float[] onlyEight = new float[66];
        onlyEight[4] = 1;
        for (int run = 0; run < 20; run++) {
            Grid grid = grid(new int[] {E, E, E}, new int[] {E, E, E});
            // Weights are indexed [x][y], giving (0, 0) weight 1 and (2, 1) weight 2; every other
            // cell has weight 0.
            grid.setCellProbs(new float[][] {{1, 0}, {0, 0}, {0, 2}});
            assertEquals(1, grid.addRandomTiles(1, onlyEight).size());
            // Either weighted cell may come first, so the first placement is checked against both.
            // The 20 runs exercise the random choice.
            assertTrue(codes(grid), codes(grid).matches("4 \\. \\./\\. \\. \\.|\\. \\. \\./\\. \\. 4"));
            assertEquals(1, grid.addRandomTiles(1, onlyEight).size());
            assertEquals("4 . ./. . 4", codes(grid));
            // Both weighted cells are full, so no tile is added even with four cells empty.
            assertEquals(0, grid.addRandomTiles(3, onlyEight).size());
        }
        Grid grid = grid(new int[] {E, E, E});
        grid.setCellProb(1, 0, 0);
        // Only (1, 0) has weight 0, so five requested tiles fill just the other two cells.
        assertEquals(2, grid.addRandomTiles(5, onlyEight).size());
        assertEquals("4 . 4", codes(grid));

        // Three weights of 0.1 leave a float remainder once all three cells are filled.
        grid = grid(new int[] {E, E, E}, new int[] {E, E, E});
        grid.setCellProbs(new float[][] {{0.1f, 0}, {0.1f, 0}, {0.1f, 0}});
        // The fourth request finds no weighted empty cell, so exactly three tiles come back.
        assertEquals(3, grid.addRandomTiles(4, onlyEight).size());
        assertEquals("4 4 4/. . .", codes(grid));
    }
}
