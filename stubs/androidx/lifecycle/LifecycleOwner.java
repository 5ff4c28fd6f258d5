/*
 * Stand-in for androidx.lifecycle, which no reachable registry serves: the members that
 * MyApplication calls.
 */
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
