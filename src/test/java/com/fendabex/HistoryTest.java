/*
 * Exercises History<String> on its own. history() builds one by adding entries in order. saved()
 * shows toList's output together with the index it returns, which marks the current entry within
 * the saved list.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Undo and redo over a bounded history, and its saved form. */
public class HistoryTest {

    private static History<String> history(int capacity, String... entries) {
        History<String> h = new History<>(capacity);
        for (String entry : entries) {
            h.addData(entry);
        }
        return h;
    }

    private static String saved(History<String> h) {
        ArrayList<String> list = new ArrayList<>();
        int index = h.toList(list);
        return list + "@" + index;
    }

    @Test
    public void capacityDropsTheOldestAndUndoStopsAtTheStart() {
        History<String> h = history(3, "a", "b", "c", "d", "e");
        // Capacity 3 keeps the last three of five entries, and the newest is current at index 2.
        assertEquals("[c, d, e]@2", saved(h));
        assertEquals("d", h.undo());
        assertEquals("c", h.undo());
        // At the oldest kept entry, undo returns null and leaves the current entry where it was.
        assertNull(h.undo());
        assertEquals("c", h.getCurrent());
        assertEquals("d", h.redo());
    }

    @Test
    public void aNewEntryDropsTheRedoEntries() {
        History<String> h = history(5, "a", "b", "c");
        h.undo();
        h.undo();
        h.addData("x");
        assertFalse(h.canRedo());
        assertNull(h.redo());
        // Two undos from c make a current, and adding x drops b and c.
        assertEquals("[a, x]@1", saved(h));
    }

    @Test
    public void fromListRestoresCurrentByListPosition() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", null, "c", "d"));
        // Index 2 makes "c" current. Undo passes over the null at index 1 to reach "a", and index
        // -1 makes the last entry current.
        History<String> h = History.fromList(list, 2, 64);
        assertEquals("c", h.getCurrent());
        assertEquals("a", h.undo());
        assertEquals("c", h.redo());
        assertEquals("d", h.redo());
        assertEquals("d", History.fromList(list, -1, 64).getCurrent());
    }
}
