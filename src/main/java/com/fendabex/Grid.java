package com.fendabex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/** A 2048-style tile grid with movement and upgrading. */
public class Grid {
    /** A direction to swipe the tiles. */
    public enum Swipe {LEFT, RIGHT, UP, DOWN}

    /** Extra data returned by {@link Grid#move} */
    public class MoveData {
        public Score score;
        public boolean noUpgrades;
    }

    // Instance variables
    private int width;
    private int height;
    private Score score;
    private Tile[][] allTiles; // Tiles by grid location
    private Set<Tile> activeTiles = new HashSet<>(); // Tiles that can upgrade or move
    private Set<Tile> emptyTiles = new HashSet<>(); // Tiles that can be filled with a new tile
    private float[][] cellProbs; // Weights for adding new tiles to each grid location

    /**
     * Rebuilds every structure from gridState. A tile that is neither active nor empty goes into
     * neither set.
     */
    public void loadGridState(GridState gridState) {
        score = gridState.getScore().copy();
        width = gridState.getWidth();
        height = gridState.getHeight();
        allTiles = new Tile[width][height];
        activeTiles.clear();
        emptyTiles.clear();
        cellProbs = new float[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Tile t = new Tile(gridState.getTileCode(x, y), x, y);
                allTiles[x][y] = t;
                if (t.isActive()) {
                    activeTiles.add(t);
                } else if (t.isEmpty()) {
                    emptyTiles.add(t);
                }
                cellProbs[x][y] = gridState.getCellProb(x, y);
            }
        }
    }

    /** Change tile to be newTileCode, moving it between sets if needed.
      * @param x X-coordinate of tile to change.
      * @param y Y-coordinate of tile to change.
      * @param newTileCode Code for new tile type.
      * @return Description of the tile change.
      */
    public Tile.TileChange changeTile(int x, int y, int newTileCode) {
        return changeTile(allTiles[x][y], newTileCode);
    }

    /** Change tile to be newTileCode, moving it between sets if needed.
      * @param t Tile to change.
      * @param newTileCode Code for new tile type.
      * @return Description of the tile change.
      */
    private Tile.TileChange changeTile(Tile t, int newTileCode) {
        int oldTileCode = t.getTileCode();
        // The sets are touched only on a real change. The TileChange below is returned either way,
        // with equal old and new codes when nothing changed.
        if (newTileCode != oldTileCode) {
            t.setTileCode(newTileCode);
            if (t.isEmpty()) {
                emptyTiles.add(t);
            } else {
                emptyTiles.remove(t);
            }
            if (t.isActive()) {
                activeTiles.add(t);
            } else {
                activeTiles.remove(t);
            }
        }
        return new Tile.TileChange(newTileCode, oldTileCode, t.getX(), t.getY());
    }

    /** Slide and combine all active tiles in the given direction.
      * Updates the grid's activeTiles, emptyTiles, and score members.
      * @param direction One of the four possible enums indicating swipe direction.
      * @param motions (Output argument) List to collect the motions of tiles that moved or were merged away.
      * @return MoveData class.
      */
    public MoveData move(Swipe direction, List<Tile.TileMotion> motions) {
        // Initialize outputs
        MoveData m = new MoveData();
        m.score = new Score(0L);
        m.noUpgrades = true;
        // Convert swipe to more convenient bools
        boolean vertical = (direction == Swipe.UP || direction == Swipe.DOWN);
        // LEFT and UP move toward coordinate 0, so step is -1 for them.
        boolean decreasing = (direction == Swipe.LEFT || direction == Swipe.UP);
        int step = (decreasing ? -1 : 1);
        // A cell upgraded in this move is never a merge target again, so each cell merges at most
        // once per swipe.
        Set<Tile> upgraded = new HashSet<>(); // Tiles that already upgraded during this move
        // Indexed by lane: x for vertical swipes, y for horizontal ones. Each entry holds the
        // motion of the tile last handled in that lane, which is the tile a merging tile lands on.
        Tile.TileMotion[] lastMotions = new Tile.TileMotion[vertical ? width : height];
        // Tiles in one set lie in different lanes, so their order within a set does not matter.
        for (Set<Tile> tileSet : collectTiles(vertical, decreasing)) {
            // Lines are visited starting from the side the tiles move towards
            for (Tile t : tileSet) {
                // Find the target tile, newPos
                Tile newPos = t; // If we get stuck, we won't move
                int x;
                int y;
                if (vertical) { // for vertical swipes
                    x = t.getX();
                    // tilesCanCombine checks bounds before allTiles is indexed. After the loop, y
                    // holds the first blocked coordinate, not newPos's; it is reset below.
                    while (tilesCanCombine(t, x, (y = newPos.getY() + step)) && !upgraded.contains(allTiles[x][y])) {
                        newPos = allTiles[x][y];
                    }
                } else { // for horizontal swipes
                    y = t.getY();
                    while (tilesCanCombine(t, (x = newPos.getX() + step), y) && !upgraded.contains(allTiles[x][y])) {
                        newPos = allTiles[x][y];
                    }
                }
                // Move or not
                boolean saveMotion = false;
                // Read before changeTile(t, Tile.EMPTY_CODE) overwrites t's code.
                int newTileCode = t.getTileCode(); // Updated via newPos.upgradeTileCode() on a merge
                int xy = (vertical ? x : y);
                if (!newPos.equals(t)) { // The tile moves or merges
                    saveMotion = true;
                    changeTile(t, Tile.EMPTY_CODE); // This tile will be moved to newPos
                    if (newPos.isEmpty()) {
                        changeTile(newPos, newTileCode);
                    } else {
                        newTileCode = newPos.upgradeTileCode();
                        upgraded.add(newPos);
                        // The tile already at newPos is given an empty code so its view is
                        // removed. The merging tile's own motion carries the upgraded code.
                        lastMotions[xy].setEmpty();
                        motions.add(lastMotions[xy]);
                        m.noUpgrades = false;
                        m.score.add(SymbolSchemeHelper.score(newTileCode));
                    }
                }
                // Resets x or y to t's start, since the probe loop overwrote it. E.g. a horizontal
                // swipe from x=3 to x=1 gives delta -2.
                int delta = (vertical ? newPos.getY() - (y = t.getY()) : newPos.getX() - (x = t.getX())); // Distance moved along the swipe axis
                // Recorded even when delta is 0, so a later tile in this lane can merge into it.
                Tile.TileMotion motion = new Tile.TileMotion(newTileCode, x, y, delta, vertical);
                lastMotions[xy] = motion;
                if (saveMotion) {
                    motions.add(motion);
                }
            }
        }
        // The grid score gains the move total once, after all merges.
        score.add(m.score);
        return m;
    }

    /** Helper function for move.
      * Collect tile-location-sorted sets of active tiles.
     */
    private List<Set<Tile>> collectTiles(boolean isVertical, boolean isBackwards) {
        // One set per line across the swipe. List index 0 is the line nearest the edge the tiles
        // move to. E.g. width 4, swipe RIGHT: x=3 goes to index 0 and x=0 to index 3.
        int size = (isVertical ? height : width);
        List<Set<Tile>> tiles = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            tiles.add(new HashSet<Tile>());
        }
        int xy;
        for (Tile t : activeTiles) {
            xy = (isVertical ? t.getY() : t.getX());
            if (!isBackwards) {
                xy = size - xy - 1;
            }
            tiles.get(xy).add(t);
        }
        return tiles;
    }

    /** Add up to toAdd new random tiles to the grid.
      * @param toAdd Number of tiles to add to grid.
      * @param tileProbs Unnormalized probability distribution for tile type that can be added.
      * @return Descriptions of the tile changes made.
      */
    public List<Tile.TileChange> addRandomTiles(int toAdd, float[] tileProbs) {
        List<Tile.TileChange> changes = new LinkedList<>();
        float emptiesProbSum = 0;
        for (Tile t : emptyTiles) {
            emptiesProbSum += cellProbs[t.getX()][t.getY()];
        }
        // If no empty cell has weight, nothing is added and the list stays empty.
        if (emptiesProbSum > 0) {
            // Add up all tile probabilities
            float tileProbsSum = Util.summate(tileProbs);
            // Every empty cell can be filled, so no weighted pick is needed. Weight-0 cells are
            // still skipped, so fewer than toAdd tiles may be added.
            if (toAdd >= emptyTiles.size()) { // Fill every empty cell that can receive a tile
                Set<Tile> toFill = new HashSet<>();
                for (Tile t : emptyTiles) {
                    if (cellProbs[t.getX()][t.getY()] > 0) {
                        toFill.add(t);
                    }
                }
                int tileType;
                for (Tile t : toFill) {
                    tileType = Util.sampleDist(tileProbs, tileProbsSum);
                    changes.add(changeTile(t, tileType));
                }
                return changes;
            } else {
                Tile t;
                // Weighted picks without replacement: changeTile takes the filled cell out of
                // emptyTiles, and its weight is subtracted from the sum.
                for (int i = 0; i < toAdd; i++) {
                    t = sampleEmptyTiles(emptiesProbSum);
                    if (t == null) { // Rounding left a weight sum, but no cell can receive a tile
                        break;
                    }
                    changes.add(changeTile(t, Util.sampleDist(tileProbs, tileProbsSum)));
                    if (i == toAdd - 1) { // All requested tiles have been added
                        break;
                    }
                    emptiesProbSum -= cellProbs[t.getX()][t.getY()]; // Remove the filled cell's weight
                    if (emptiesProbSum <= 0) { // No remaining cell can receive a tile
                        break;
                    }
                }
            }
        }
        return changes;
    }

    /** Sample an empty tile from {@link Grid#emptyTiles}, weighted by cell probability.
      * @param sum Sum of the cell probabilities of the empty tiles.
      * @return Sampled tile, the last weighted one if rounding left p above the real sum, or null
      *         if no empty cell has weight.
      */
    private Tile sampleEmptyTiles(float sum) {
        // p lies in [0, sum). Walking the cells subtracts each weight until p falls below one.
        // E.g. weights 0.2, 0.5, 0.3 with p 0.6 pick the second cell. p never drops below 0, so a
        // weight-0 cell is never picked.
        float p = sum * Util.rng.nextFloat();
        Tile t = null;
        float prob;
        for (Tile tile : emptyTiles) {
            prob = cellProbs[tile.getX()][tile.getY()];
            if (prob > 0) {
                t = tile;
            }
            if (p < prob) {
                break;
            } else {
                p -= prob;
            }
        }
        return t;
    }

    /** Check if no more moves can be made. */
    public boolean isGameOver() {
        int x;
        int y;
        // Only active tiles are checked, so a grid with no active tiles counts as over.
        for (Tile t : activeTiles) {
            x = t.getX();
            y = t.getY();
            if (tilesCanCombine(t, x + 1, y)
                    || tilesCanCombine(t, x - 1, y)
                    || tilesCanCombine(t, x, y + 1)
                    || tilesCanCombine(t, x, y - 1)) {
                return false;
            }
        }
        return true;
    }

    /** Helper function for isGameOver and move.
      * True if the neighbor coordinates are inside the grid and t can combine with the tile there.
      */
    private boolean tilesCanCombine(Tile t, int xNeighbor, int yNeighbor) {
        // Bounds are checked first, so allTiles is only indexed inside the grid.
        return (xNeighbor >= 0 && xNeighbor < width && yNeighbor >= 0 && yNeighbor < height)
                && t.canCombineWith(allTiles[xNeighbor][yNeighbor]);
    }

    // Getters
    /** Get grid width. */
    public int getWidth() { return width; }

    /** Get grid height. */
    public int getHeight() { return height; }

    /** Get current score. */
    public Score getScore() { return score; }

    /** Get tile code at (x, y). */
    public int getTileCode(int x, int y) { return allTiles[x][y].getTileCode(); }

    /** Get the whole matrix of cell probabilities. */
    public float[][] getCellProbs() {return cellProbs; }

    /** Set the whole matrix of cell probabilities. */
    public void setCellProbs(float[][] probs) { cellProbs = probs; }

    /** Get the individual cell probability. */
    public float getCellProb(int x, int y) { return cellProbs[x][y]; }

    /** Set the individual cell probability. */
    public void setCellProb(int x, int y, float prob) { cellProbs[x][y] = prob; }
}
