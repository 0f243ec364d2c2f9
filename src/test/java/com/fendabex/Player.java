/*
 * Stands in for both the user and the Android host under Robolectric. Launching, gestures and
 * clicks all end by idling the main looper, so posted work and animations finish before a test
 * reads the screen. save writes the preferences MainActivity reads at start. open, back and
 * returnResult pass intents through a Parcel, and the requests map records the intent that started
 * each child so its result goes back with that request. Board reads go through
 * GridView2048.getTileAt, which maps a tile view's centre, or any pixel, to its cell.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/** Drives the app the way a user and the Android host do, under Robolectric. */
final class Player {

    /**
     * Identity map from each opened child to the intent that started it. open adds the entry and
     * returnResult removes it, so open has to come before that child's result.
     */
    private static final Map<Activity, Intent> requests = new IdentityHashMap<>();

    private Player() {
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static ActivityController<MainActivity> start() {
        // setup takes the activity through create, start and resume, and the idle lets work posted
        // during start run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return controller;
    }

    static MainActivity launch() {
        return start().get();
    }

    /** Leaves a saved game where MainActivity looks for it at start; the last board is current. */
    static void save(GameSettings gs, GridState... boards) {
        Gson gson = new Gson();
        // commit writes at once, so the launch that follows finds the game. Index boards.length -
        // 1 makes the last board current.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("gameSettings", gson.toJson(gs))
                .putString("gameHistory", gson.toJson(new ArrayList<>(Arrays.asList(boards))))
                .putInt("gameHistoryIndex", boards.length - 1)
                .commit();
    }

    /** A board from rows of tile codes: -1 empty, -2 absent, 0 inert, 1 infinity, 2 on stages. */
    static GridState board(int[]... rows) {
        Grid grid = new Grid();
        // The width comes from the first row and the height from the number of rows.
        grid.loadGridState(GridState.defaultGridState(rows[0].length, rows.length));
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                grid.changeTile(x, y, rows[y][x]);
            }
        }
        return GridState.fromGrid(grid, false);
    }

    /** The tiles the board shows, as their labels row by row ("." for no tile), rows joined by "/". */
    static String tiles(Activity activity) {
        GridView2048 grid = activity.findViewById(R.id.grid);
        // The board's size is the highest column and row index found across its middle, plus one.
        int columns = Arrays.stream(cellIndexes(grid, true)).max().getAsInt() + 1;
        int rows = Arrays.stream(cellIndexes(grid, false)).max().getAsInt() + 1;
        String[][] cells = new String[rows][columns];
        for (int i = 0; i < grid.getChildCount(); i++) {
            TileView t = (TileView) grid.getChildAt(i);
            // Each tile view is placed by the cell under its centre; cells with no tile view stay
            // null and print as ".".
            Point p = grid.getTileAt((t.getLeft() + t.getRight()) / 2f, (t.getTop() + t.getBottom()) / 2f);
            cells[p.y][p.x] = t.label.getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                sb.append(x == 0 ? (y == 0 ? "" : "/") : " ").append(cells[y][x] == null ? "." : cells[y][x]);
            }
        }
        return sb.toString();
    }

    /** A private field of the activity, for what the screen can't show (sounds played). */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test.
            throw new AssertionError(e);
        }
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // The event carries its gesture's down time and the current event time. It is recycled
        // after dispatch to return it to the pool.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger sliding dx, dy pixels across the board in 100 ms, then the move's animation time. */
    static void fling(Activity activity, float dx, float dy) {
        View grid = activity.findViewById(R.id.grid);
        // Waiting past the double-tap timeout separates this gesture in time from any earlier tap.
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        // The start point is offset by half the slide, so the swipe is centred: dx 200 on a 400 px
        // board goes from 100 to 300.
        float x = grid.getWidth() / 2f - dx / 2, y = grid.getHeight() / 2f - dy / 2;
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            idle(20);
            // Five 20 ms steps cover the slide, and the fifth is the up at the full distance.
            touch(grid, down, i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        // The long idle covers the move's animations and whatever work they post.
        idle(3500);
    }

    static void tap(Activity activity, float x, float y) {
        View grid = activity.findViewById(R.id.grid);
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, x, y);
        // The finger is held for 30 ms. The wait after the up is past the double-tap timeout, so
        // work that waits to rule out a second tap has run.
        idle(30);
        touch(grid, down, MotionEvent.ACTION_UP, x, y);
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    /** A single tap in the middle of cell (x, y) of the board. */
    static void tapCell(Activity activity, int x, int y) {
        GridView2048 grid = activity.findViewById(R.id.grid);
        // Taps the pixel at the middle of the column's span and the middle of the row's span.
        tap(activity, middle(cellIndexes(grid, true), x), middle(cellIndexes(grid, false), y));
    }

    /** The column (or row) that each pixel across the board's middle falls in, -1 outside it. */
    private static int[] cellIndexes(GridView2048 grid, boolean columns) {
        // Holds one entry per pixel of the board's width, or of its height.
        int[] at = new int[columns ? grid.getWidth() : grid.getHeight()];
        for (int i = 0; i < at.length; i++) {
            // Samples along the board's middle line; a pixel outside every cell maps to -1.
            Point p = columns ? grid.getTileAt(i, grid.getHeight() / 2f) : grid.getTileAt(grid.getWidth() / 2f, i);
            at[i] = p == null ? -1 : columns ? p.x : p.y;
        }
        return at;
    }

    private static float middle(int[] at, int index) {
        int first = -1, last = -1;
        for (int i = 0; i < at.length; i++) {
            if (at[i] == index) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        // Averages the first and last pixel of the run, e.g. pixels 10 to 99 give 54.5. An index
        // that never appears gives (-1 + -1) / 2 = -1.
        return (first + last) / 2f;
    }

    static void longPress(Activity activity) {
        View grid = activity.findViewById(R.id.grid);
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, grid.getWidth() / 2f, grid.getHeight() / 2f);
        // Held past the long-press timeout before lifting.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(grid, down, MotionEvent.ACTION_UP, grid.getWidth() / 2f, grid.getHeight() / 2f);
        idle(100);
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener at once, and the idle lets the work it posts run.
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** An intent as the platform hands it on: parcelled, so the receiver gets its own copy. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound after writing so the read starts at the beginning.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Starts the activity that parent asked for, with its result, as the host does. */
    static <T extends Activity> T open(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // The child is built from a parcelled copy, while the recorded request keeps the intent as
        // sent.
        T child = Robolectric.buildActivity(type, parcelled(next.intent)).setup().get();
        requests.put(child, next.intent);
        idle(100);
        return child;
    }

    /** Presses Back on child and hands its result to parent. */
    static void back(Activity child, Activity parent) {
        // The child sets its result on Back before that result is handed on.
        child.onBackPressed();
        idle(100);
        returnResult(child, parent);
    }

    static void returnResult(Activity child, Activity parent) {
        ShadowActivity shadow = shadowOf(child);
        // The parent receives the recorded request intent, with the child's result code and a
        // parcelled copy of its result intent, as a returning result would arrive.
        shadowOf(parent).receiveResult(requests.remove(child), shadow.getResultCode(), parcelled(shadow.getResultIntent()));
        idle(100);
    }
}
