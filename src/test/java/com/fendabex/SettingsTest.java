/*
 * Robolectric tests that drive MainActivity through the Player helpers and open settings from the
 * menu key or the settings button. Pressing back checks each box: valid values go back to the game
 * and resize or restart the board, while a bad value shows an error dialog and keeps settings
 * open. The tests also cover the confirmed restore of defaults, which clears undo, and the help
 * screen, which shows the help asset as text.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Settings, restore defaults and help, opened from the game screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These ids are in the order of the joined string asserted in the first test.
     */
    private static final int[] BOXES = {R.id.basis, R.id.width, R.id.height, R.id.insert_at_start,
            R.id.insert_after_move, R.id.animation_speed};

    private static String box(SettingsActivity s, int id) {
        return ((EditText) s.findViewById(id)).getText().toString();
    }

    private static void type(SettingsActivity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    /**
     * Player.open gets the SettingsActivity that the click started.
     */
    private static SettingsActivity openSettings(MainActivity a) {
        Player.click(a, R.id.settings);
        return Player.open(a, SettingsActivity.class);
    }

    @Test
    public void settingsShowCurrentValuesAndBackAppliesNewSizeAndBasis() {
        MainActivity a = Player.launch();
        // The menu key is a second way into settings, besides the button that openSettings clicks.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        SettingsActivity s = Player.open(a, SettingsActivity.class);
        String[] shown = new String[BOXES.length];
        for (int i = 0; i < BOXES.length; i++) {
            shown[i] = box(s, BOXES[i]);
        }
        // These are the defaults: basis 2, a 4 by 4 board, 2 tiles at start, 1 after each move,
        // and 100 ms of animation.
        assertEquals("2 4 4 2 1 100", String.join(" ", shown));
        assertFalse(((CheckBox) s.findViewById(R.id.sound)).isChecked());

        type(s, R.id.basis, "3");
        type(s, R.id.width, "5");
        type(s, R.id.height, "3");
        ((CheckBox) s.findViewById(R.id.sound)).setChecked(true);
        // Going back applies the new basis, size and sound at once, with no restart step.
        Player.back(s, a);
        String tiles = Player.tiles(a);
        assertEquals(3, tiles.split("/").length);
        assertEquals(5, tiles.split("/")[0].split(" ").length);
        // Rows are split by "/" and cells by spaces, with "." for empty. With basis 3, the only
        // allowed digits are 3 and 6, and a count of two shows the two starting tiles.
        assertTrue(tiles, tiles.matches("[.36 /]+") && tiles.replaceAll("[^36]", "").length() == 2);
        assertEquals(3, a.getGameSettings().basis);
        assertTrue(a.getGameSettings().soundOn);
    }

    @Test
    public void emptyOrOutOfRangeBoxShowsTheErrorAndKeepsSettingsOpen() {
        MainActivity a = Player.launch();
        SettingsActivity s = openSettings(a);
        // Only Width is named in the asserted message, with its range of 1 to 32.
        type(s, R.id.basis, "7");
        type(s, R.id.width, "33");
        s.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.parse_error), shadowOf(dialog).getTitle().toString());
        assertEquals("\"33\" is not a valid value for Width. Enter a whole number from 1 to 32.",
                shadowOf(dialog).getMessage().toString());
        // A rejected value leaves the activity open rather than finishing it.
        assertFalse(s.isFinishing());

        type(s, R.id.width, "4");
        // An empty box is rejected like an out-of-range one, with that box's own range in the
        // message.
        type(s, R.id.animation_speed, "");
        s.onBackPressed();
        assertEquals("\"\" is not a valid value for Animation time (ms). Enter a whole number from 0 to 3000.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(s.isFinishing());
        // Nothing reached the game, so basis keeps its default.
        assertEquals(2, a.getGameSettings().basis);
    }

    @Test
    public void restoreDefaultsAfterConfirmingGivesDefaultSettingsAndNewBoard() {
        // A game with settings other than the defaults is saved before launch, so the launch
        // restores it with undo visible.
        GameSettings gs = GameSettings.defaultSettings();
        gs.basis = 3;
        gs.insertAtStart = 5;
        Player.save(gs, Player.board(new int[] {2, -1, -1}), Player.board(new int[] {3, -1, -1}));
        MainActivity a = Player.launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.undo).getVisibility());
        SettingsActivity s = openSettings(a);

        Player.click(s, R.id.restore_defaults);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.restore_defaults_message), shadowOf(dialog).getMessage().toString());
        // The defaults are only restored after the positive button is confirmed; the idle lets the
        // activity finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(100);
        assertTrue(s.isFinishing());
        // The game only gets the restored defaults once the settings result is delivered.
        Player.returnResult(s, a);

        assertEquals(2, a.getGameSettings().basis);
        assertEquals(2, a.getGameSettings().insertAtStart);
        String tiles = Player.tiles(a);
        assertEquals(4, tiles.split("/").length);
        assertEquals(4, tiles.split("/")[0].split(" ").length);
        // A new default board has exactly two starting tiles, each a 2 or a 4, and undo is hidden
        // since there is no earlier board.
        assertEquals(2, tiles.replaceAll("[^24]", "").length());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.undo).getVisibility());
    }

    @Test
    public void helpShowsTheHelpFileWithItsLineBreaks() throws Exception {
        MainActivity a = Player.launch();
        SettingsActivity s = openSettings(a);
        Player.click(s, R.id.help);
        HelpActivity h = Player.open(s, HelpActivity.class);
        String shown = ((TextView) h.findViewById(R.id.help_text)).getText().toString();

        // The expected text is help.txt with every tag removed and each line ended by a newline,
        // so the check proves the line breaks survive. Both sides are trimmed to ignore leading
        // and trailing blank space.
        BufferedReader r = new BufferedReader(new InputStreamReader(h.getAssets().open("help.txt")));
        StringBuilder expected = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
            expected.append(line.replaceAll("<[^>]+>", "")).append('\n');
        }
        assertEquals(expected.toString().trim(), shown.trim());
        assertTrue(shown.startsWith("How to play\nSwipe"));
    }
}
