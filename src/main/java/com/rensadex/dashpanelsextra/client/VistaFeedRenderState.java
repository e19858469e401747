/*
 * Tracks per thread how deeply forcePlainFeed calls are nested, so isPlainFeedForced() tells
 * whether any enclosing call on the current thread is still running.
 */
package com.rensadex.dashpanelsextra.client;

import java.util.function.Supplier;

public final class VistaFeedRenderState {
    private static final ThreadLocal<Integer> FORCE_PLAIN_FEED_DEPTH = ThreadLocal.withInitial(() -> 0);

    private VistaFeedRenderState() {
    }

    public static boolean isPlainFeedForced() {
        return FORCE_PLAIN_FEED_DEPTH.get() > 0;
    }

    public static <T> T forcePlainFeed(Supplier<T> supplier) {
        int previousDepth = FORCE_PLAIN_FEED_DEPTH.get();
        FORCE_PLAIN_FEED_DEPTH.set(previousDepth + 1);
        try {
            return supplier.get();
        } finally {
            // The outermost call removes the thread-local entry rather than storing zero.
            if (previousDepth <= 0) {
                FORCE_PLAIN_FEED_DEPTH.remove();
            } else {
                FORCE_PLAIN_FEED_DEPTH.set(previousDepth);
            }
        }
    }
}
