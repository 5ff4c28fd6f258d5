/*
 * Stand-in for androidx.lifecycle, which no reachable registry serves: the members that
 * MyApplication calls, under the names it calls them.
 */
package androidx.lifecycle;

public interface DefaultLifecycleObserver {
    /** The owner came to the foreground. */
    default void g(LifecycleOwner owner) {
    }
}
