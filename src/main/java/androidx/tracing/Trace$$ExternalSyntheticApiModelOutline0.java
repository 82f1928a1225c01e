/*
 * Static helpers that each return a new instance from one constructor call, so callers create
 * these types through the single overloaded name m.
 */
package androidx.tracing;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.CompletableFuture;

/**
 * Outlined constructor calls for classes that exist only on newer API levels.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Arguments pass unchanged to the constructor; the overloads of m differ only in their
     * parameter lists.
     */
    public static android.app.NotificationChannel m(
            java.lang.String id,
            java.lang.CharSequence name, int importance) {
        return new android.app.NotificationChannel(id, name, importance);
    }

    public static dalvik.system.DelegateLastClassLoader m(
            java.lang.String dexPath,
            java.lang.ClassLoader parent) {
        return new dalvik.system.DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * Raw return type, so element types go unchecked; ordering comes from the given comparator.
     */
    public static PriorityQueue m(Comparator comparator) {
        return new PriorityQueue<>(comparator);
    }

    /**
     * The future starts incomplete until some caller completes it.
     */
    public static CompletableFuture m() {
        return new CompletableFuture<>();
    }

    public static void m_2() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
