/*
 * Draws the grid background and a rounded cell for every location not marked absent, and keeps one
 * TileView child for each active cell, keyed by its grid Point. loadGridState rebuilds the
 * children from a GridState, changeTile adds, updates or removes one child with an optional
 * animation, and moveTile only starts a slide animation that finishMove later commits by re-keying
 * and re-laying out the moved children. resize derives all sizes and cell rectangles from the view
 * size and grid dimensions, and onDraw, onLayout, layoutTile and getTileAt all read those results.
 */
package com.fendabex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** An Android view for a 2048-style grid of tiles. */
public class GridView2048 extends RelativeLayout {
    /**
     * Kept so that addTile can build new TileViews after construction.
     */
    private Context context;

    // Instance variables
    private int width;
    private int height;
    private int canvasWidth;
    private int canvasHeight;
    private float tileSize;
    private float cellSize;
    private float gridPadding;
    private float tileRadius;
    private float bgRadius;
    private RectF gridBackground;
    private RectF[][] gridRects;
    private float gridMargin;
    private Set<Point> absentTiles; // Coordinates of tiles that don't exist on the board
    /**
     * Point compares by x and y, so a freshly built Point finds the entry for the same cell.
     */
    private Map<Point, TileView> activeTiles;
    private Animation growAnimation;
    private Animation popoutAnimation;
    private Animation identityAnimation;

    // Constants
    private static final float PADDING_RATIO = 1f / 9f;

    public GridView2048(Context context) {
        super(context);
        init(context);
    }

    public GridView2048(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridView2048(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; the animations are loaded once here and reused for every
     * tile.
     */
    private void init(Context context) {
        this.context = context;
        setWillNotDraw(false); // Call onDraw
        growAnimation = AnimationUtils.loadAnimation(context, R.anim.grow);
        popoutAnimation = AnimationUtils.loadAnimation(context, R.anim.popout);
        identityAnimation = AnimationUtils.loadAnimation(context, R.anim.identity);
        // Counts the side padding twice, once per side, and resize subtracts it from both the
        // canvas width and the canvas height.
        gridMargin = 2*context.getResources().getDimension(R.dimen.main_side_padding);
        activeTiles = new HashMap<>();
        absentTiles = new HashSet<>();
    }

    /** Load grid state and resize if needed. */
    public void loadGridState(GridState gridState) {
        // Every child and both maps are dropped first, so no view from the previous state survives
        // the rebuild.
        removeAllViews();
        activeTiles.clear();
        absentTiles.clear();
        int oldWidth = width;
        int oldHeight = height;
        width = gridState.getWidth();
        height = gridState.getHeight();
        // Only a change in grid dimensions triggers resize here; changes in the view's own size go
        // through onSizeChanged.
        if (width != oldWidth || height != oldHeight) {
            resize();
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // addTile makes views only for active codes and records absent ones, so empty
                // cells get no child.
                addTile(gridState.getTileCode(x, y), new Point(x, y));
            }
        }
    }

    /** Refresh the colors of all the TileViews. */
    public void reskin() {
        for (TileView t : activeTiles.values()) {
            t.reskin();
        }
    }

    /** Update after a move is completed. */
    public void finishMove(List<Tile.TileMotion> motions) {
        // Motions are applied in list order, each looked up by its start cell: a motion whose new
        // code is not active removes that view, which is a tile merged away, and any other motion
        // gives the view its new code and, if it moved, shifts it by delta along its axis.
        int newTileCode;
        Point newPos;
        for (Tile.TileMotion motion : motions) {
            Point p = new Point(motion.getX(), motion.getY());
            TileView t = activeTiles.get(p);
            if (!Tile.isActive(newTileCode = motion.getNewTileCode())) {
                activeTiles.remove(p);
                removeView(t);
            } else {
                // Update view
                changeTile(newTileCode, t.getTileCode(), p.x, p.y, true);
                boolean vertical = motion.getVertical();
                int delta = motion.getDelta();
                if (delta != 0) {
                    // The view is removed under its old key before being stored under the new one;
                    // for example a horizontal motion at (1, 2) with delta -1 ends at (0, 2).
                    activeTiles.remove(p);
                    newPos = new Point(p.x + (vertical ? 0 : delta),
                            p.y + (vertical ? delta : 0));
                    activeTiles.put(newPos, t);
                    layoutTile(newPos, t);
                }
            }
        }
    }

    /** Animate a tile sliding by the motion's delta. */
    public void moveTile(Tile.TileMotion motion, int speed) {
        // With no view at the motion's start cell nothing is animated.
        TileView t = activeTiles.get(new Point(motion.getX(), motion.getY()));
        if (t != null) {
            float tX = 0;
            float tY = 0;
            if (motion.getVertical()) {
                // The offset is delta cells times cellSize, so delta -2 with a cellSize of 100
                // slides the tile 200 pixels up.
                tY = motion.getDelta() * cellSize;
            } else {
                tX = motion.getDelta() * cellSize;
            }
            // The animation only shifts where the view is drawn; its layout stays at the start
            // cell until finishMove calls layoutTile.
            TranslateAnimation ani = new TranslateAnimation(0, tX, 0, tY);
            ani.setDuration(speed);
            t.startAnimation(ani);
        }
    }

    /** Change a tile's view, optionally animating it. */
    public void changeTile(Tile.TileChange change, boolean grow) {
        changeTile(change.getNewTileCode(), change.getOldTileCode(), change.getX(), change.getY(), grow);
    }

    /** Change a tile's view, optionally animating it. */
    private void changeTile(int newTileCode, int oldTileCode, int x, int y, boolean grow) {
        // Set view
        Point p = new Point(x, y);
        // An infinity code is handled here even when it is unchanged, so it reaches the view
        // update below; other unchanged codes fall to the last branch.
        if (newTileCode != oldTileCode || Tile.isInfinity(newTileCode)) {
            if (Tile.isAbsent(newTileCode)) {
                absentTiles.add(p); // Absent cells get no background
            } else {
                absentTiles.remove(p);
            }
            if (Tile.isActive(newTileCode)) {
                // An existing view is reused and only its code changes, so no child is added or
                // removed.
                if (Tile.isActive(oldTileCode)) {
                    TileView t = activeTiles.get(p);
                    t.setTileCode(newTileCode);
                    if (grow) {
                        t.startAnimation(popoutAnimation);
                    }
                } else {
                    TileView t = addTile(newTileCode, p);
                    if (grow) {
                        t.startAnimation(growAnimation);
                    }
                }
            } else {
                // A code that is not active removes the cell's view if one exists.
                TileView t = activeTiles.remove(p);
                if (t != null) {
                    removeView(t);
                }
            }
        } else if (newTileCode == oldTileCode) {
            // With an unchanged active code, growing plays only the identity animation.
            if (Tile.isActive(newTileCode) && grow) {
                TileView t = activeTiles.get(p);
                t.startAnimation(identityAnimation);
            }
        }
    }

    /** Add a new tile to this view.
      * @param newTileCode Code for new tile type.
      * @param p Location of tile
      * @return The new TileView, or null if the tile is not active.
      */
    private TileView addTile(int newTileCode, Point p) {
        if (Tile.isActive(newTileCode)) {
            // The view takes the tileSize current at creation time.
            TileView t = new TileView(context, newTileCode, tileSize);
            activeTiles.put(p, t);
            addView(t);
            return t;
        } else {
            if (Tile.isAbsent(newTileCode)) {
                absentTiles.add(p);
            }
            return null;
        }
    }

    /** Set tileSize, cellSize, sizes of rects, and locations of rects. */
    private void resize() {
        // Takes the larger tile that still fits both axes once the margin is removed from each.
        tileSize = Math.min(calcTileSize(width, canvasWidth - gridMargin),
                calcTileSize(height, canvasHeight - gridMargin));
        gridPadding = PADDING_RATIO * tileSize;
        cellSize = tileSize + gridPadding;
        tileRadius = TileView.calcRadius(tileSize);
        bgRadius = tileRadius + gridPadding;

        // A grid of n cells spans n cell sizes plus one extra padding, and the start offsets
        // centre it in the canvas.
        float actualWidth = cellSize * width + gridPadding;
        float actualHeight = cellSize * height + gridPadding;
        float startX = (canvasWidth - actualWidth) / 2;
        float startY = (canvasHeight - actualHeight) / 2;
        gridBackground = new RectF(startX, startY,
                startX + actualWidth, startY + actualHeight);

        gridRects = new RectF[width][height];
        // The first rectangles sit one padding inside the background on both axes; each later one
        // is a cellSize further along.
        startY += gridPadding;
        float l, t;
        l = startX + gridPadding;
        for (int x = 0; x < width; x++) {
            t = startY;
            for (int y = 0; y < height; y++) {
                gridRects[x][y] = new RectF(l, t, l + tileSize, t + tileSize);
                t += cellSize;
            }
            l += cellSize;
        }

        // The background and cell rectangles have changed, so onDraw must run again.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes are recomputed only when the canvas really changed size.
        if (w != canvasWidth || h != canvasHeight) {
            canvasWidth = w;
            canvasHeight = h;
            resize();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw grid
        // Outer rectangle
        canvas.drawRoundRect(gridBackground, bgRadius, bgRadius, ColorSchemeHelper.gridBackgroundColor());
        // Inner "negative space" rectangles
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (!absentTiles.contains(new Point(x, y))) {
                    canvas.drawRoundRect(gridRects[x][y], tileRadius, tileRadius, ColorSchemeHelper.emptyTileColor());
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is placed on its cell's rectangle; the bounds passed in are not used.
        for (Map.Entry<Point, TileView> entry : activeTiles.entrySet()) {
            layoutTile(entry.getKey(), entry.getValue());
        }
    }

    private void layoutTile(Point p, TileView t) {
        RectF r = gridRects[p.x][p.y];
        t.layout(Math.round(r.left), Math.round(r.top),
                Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Solves n tiles plus (n + 1) paddings of tile/9 equal to the canvas length; for 4 cells in
     * 900 pixels that is 900 / (5/9 + 4), about 197.6 per tile.
     */
    private float calcTileSize(int dimGrid, float dimCanvas) {
        return dimCanvas / ((dimGrid + 1) * PADDING_RATIO + dimGrid);
    }

    /** Test if event x-y (as given by getX, getY) is in a TileView or padding.
      * @param x MotionEvent.getX.
      * @param y MotionEvent.getY.
      * @return Coordinate of TileView at (x, y) or null for padding.
      */
    public Point getTileAt(float x, float y) {
        int tX = calcTileAt(x, gridBackground.left);
        int tY = calcTileAt(y, gridBackground.top);
        // Indices past the last cell on either axis fall outside the range and give null.
        return (tX >= 0 && tX < width && tY >= 0 && tY < height)
                ? new Point(tX, tY) : null;
    }

    /** Helper for getTileAt. */
    private int calcTileAt(float coord, float point0) {
        // Moving the origin by half a padding lets each cell's hit band take half the padding on
        // each side.
        point0 += gridPadding / 2;
        return coord < point0 ?
                -1 // Before the board
                : (Math.round(coord - point0) / Math.round(cellSize));
    }
}
