package com.fendabex;

/** An immutable object for serializing grid state. */
public class GridState {

    private int[][] tileCodes;
    private Score score;
    private float[][] cellProbs;

    /**
     * Every cell starts empty with equal weight 1/(width*height), so the weights sum to 1. E.g.
     * 4x4 gives 0.0625 each.
     */
    public static GridState defaultGridState(int width, int height) {
        GridState gridState = new GridState();
        gridState.score = new Score(0L);
        // Indexed [x][y]. The width and height getters read the array lengths, so height needs a
        // width of at least 1.
        gridState.tileCodes = new int[width][height];
        gridState.cellProbs = new float[width][height];
        final float cellProb = 1.0f / (width * height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                gridState.tileCodes[x][y] = Tile.EMPTY_CODE;
                gridState.cellProbs[x][y] = cellProb;
            }
        }
        return gridState;
    }
    /** Save current values from a grid as a GridState object. */
    public static GridState fromGrid(Grid grid, boolean clearAnimatedTiles) {
        GridState gridState = new GridState();
        // With clearAnimatedTiles, the score restarts at 0 and active tiles become empty. Other
        // codes and all cell weights are kept.
        gridState.score = clearAnimatedTiles ? new Score(0L) : grid.getScore().copy();
        gridState.tileCodes = new int[grid.getWidth()][grid.getHeight()];
        gridState.cellProbs = new float[grid.getWidth()][grid.getHeight()];
        int tileCode;
        for (int x = 0; x < grid.getWidth(); x++) {
            for (int y = 0; y < grid.getHeight(); y++) {
                tileCode = grid.getTileCode(x, y);
                if (clearAnimatedTiles && Tile.isActive(tileCode)) { // Active tiles become empty cells
                    gridState.tileCodes[x][y] = Tile.EMPTY_CODE;
                } else {
                    gridState.tileCodes[x][y] = tileCode;
                }
                gridState.cellProbs[x][y] = grid.getCellProb(x, y);
            }
        }
        return gridState;
    }

    // Getters (there aren't setters)
    /** Get tile code at (x, y). */
    public int getTileCode(int x, int y) { return tileCodes[x][y]; }

    /** Get the probability for the cell at (x, y). */
    public float getCellProb(int x, int y) { return cellProbs[x][y]; }

    /** Get grid width. */
    public int getWidth() { return tileCodes.length; }

    /** Get grid height. */
    public int getHeight() { return tileCodes[0].length; }

    /** Get current score. */
    public Score getScore() {
        return score;
    }
}
