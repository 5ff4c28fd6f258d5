/*
 * Stand-in for androidx.lifecycle, which no reachable registry serves: the members that
 * MyApplication calls, under the names it calls them.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class Lifecycle {
    final List<DefaultLifecycleObserver> observers = new ArrayList<>();

    /** Adds an observer. */
    public void a(DefaultLifecycleObserver observer) {
        observers.add(observer);
    }
}
