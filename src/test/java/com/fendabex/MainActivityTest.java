package com.fendabex;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game screen's jobs, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int tileCount(String tiles) {
        return tiles.replaceAll("[./ ]", " ").trim().split(" +").length;
    }

    @Test
    public void startShowsNewBoardWithTwoTiles() {
        MainActivity a = Player.launch();
        String tiles = Player.tiles(a);
        assertEquals(4, tiles.split("/").length);
        assertEquals(2, tileCount(tiles));
        assertEquals(true, tiles.matches("[.24 /]+"));
        assertEquals("0", text(a, R.id.score));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.undo).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.redo).getVisibility());
    }
}
