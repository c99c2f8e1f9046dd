/*
 * Holds lists keyed by string. take() walks them in HashMap iteration order, which is not
 * insertion order, polls the head of the first non-empty list, and returns null when all are
 * empty. dispatch drains a list into the target's items.
 */
package app.webview2;

import androidx.fragment.app.u_2;

import events.Event;

import java.util.HashMap;
import java.util.LinkedList;

/** Queues of pending items by key; take() hands out the queued events in order. */
public final class ClientWrapper {
    public final HashMap<String, LinkedList<Object>> queues;

    public ClientWrapper(int capacity) {
        queues = new HashMap<>(capacity);
    }

    public synchronized Event take() {
        for (LinkedList<Object> queue : queues.values()) {
            if (!queue.isEmpty()) {
                // Each queued item must be an Event, or this cast throws; within one list, items
                // come out first in, first out.
                return (Event) queue.poll();
            }
        }
        return null;
    }

    public static void dispatch(LinkedList list, u_2 target) {
        while (!list.isEmpty()) {
            target.items.add(list.poll());
        }
    }
}
