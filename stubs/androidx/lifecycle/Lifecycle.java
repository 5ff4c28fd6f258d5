/*
 * Stand-in for androidx.lifecycle, which no reachable registry serves: the members that
 * MyApplication calls.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class Lifecycle {
    final List<DefaultLifecycleObserver> observers = new ArrayList<>();

    /** Adds an observer. */
    public void addObserver(DefaultLifecycleObserver observer) {
        // Only stored; real addObserver also replays the current state.
        observers.add(observer);
    }
}
