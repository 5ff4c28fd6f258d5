/*
 * Stand-in for androidx.lifecycle, which no reachable registry serves: the members that
 * MyApplication calls.
 */
package androidx.lifecycle;

/**
 * Only onStart here; the real interface has more defaults.
 */
public interface DefaultLifecycleObserver {
    /** The owner came to the foreground. */
    default void onStart(LifecycleOwner owner) {
    }
}
