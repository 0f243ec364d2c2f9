package com.fendabex;

import java.util.ArrayList;

/** An undo/redo history backed by a linked list with a capacity limit. */
public class History<T> {

    private static class HistoryNode<T> {
        public HistoryNode<T> previous;
        public HistoryNode<T> next;
        public T data;

        /** Creates an unlinked History node holding data. */
        public HistoryNode(T data) {
            this.data = data;
        }
    }

    // Instance variables
    private HistoryNode<T> origin;
    private HistoryNode<T> current;
    private int capacity;
    /**
     * The position of current counted from origin, 0-based. It stays below capacity.
     */
    private int index;

    /** Create empty History. */
    public History(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("Capacity must be positive.");
        }
        this.capacity = capacity;
    }

    /** Clear all history. */
    public void clear() {
        index = 0;
        origin = current = null;
    }

    /** Add new data to history, discarding any redo entries. */
    public void addData(T data) {
        HistoryNode<T> newNode = new HistoryNode<>(data);
        if (current == null) {
            current = origin = newNode;
        } else {
            newNode.previous = current;
            // Replacing current.next drops any redo entries after current.
            current.next = newNode;
            current = newNode;
            // Reaching capacity drops the oldest node, so at most capacity entries remain. E.g.
            // capacity 3: adding a fourth entry makes index 3, then 2, and origin moves to the
            // second entry.
            if (++index == capacity) {
                // Capacity exceeded, remove oldest event.
                index--;
                origin = origin.next;
                origin.previous = null;
            }
        }
    }

    /** Gets current data. */
    public T getCurrent() {
        return current == null ? null : current.data;
    }

    /** If possible, step back and retrieve previous data. */
    public T undo() {
        T data;
        if (canUndo()) {
            // Returns the data now current, the entry before the undone one. Returns null when
            // nothing can be undone.
            current = current.previous;
            index--;
            data = current.data;
        } else {
            data = null;
        }
        return data;
    }

    /** If possible, retrieve next data. */
    public T redo() {
        T data;
        if (canRedo()) {
            current = current.next;
            index++;
            data = current.data;
        } else {
            data = null;
        }
        return data;
    }

    public boolean canUndo() {
        return current != null && current.previous != null;
    }

    public boolean canRedo() {
        return current != null && current.next != null;
    }

    /** Fill data into a list that will be useful for serialization. Returns the index of the current entry. */
    public int toList(ArrayList<T> data) {
        // Includes redo entries after current. The returned index lets fromList restore current.
        HistoryNode<T> node = origin;
        while (node != null) {
            data.add(node.data);
            node = node.next;
        }
        return index;
    }

    /** Create a History from a serialized list. */
    public static <T> History<T> fromList(ArrayList<T> data, int index, int capacity) {
        History<T> h = new History<>(capacity);
        HistoryNode<T> saveCurrent = null;
        for (int i = 0; i < data.size(); i++) {
            // Null entries are skipped, but index still counts list positions.
            if (data.get(i) == null) {
                continue;
            }
            h.addData(data.get(i));
            if (i == index) {
                saveCurrent = h.current;
            }
        }
        // If index matched no added entry, current stays the last entry added, and index keeps the
        // value addData left.
        if (saveCurrent != null) {
            h.current = saveCurrent;
            h.index = index;
        }
        return h;
    }
}
