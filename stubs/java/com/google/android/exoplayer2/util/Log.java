// Stand-in for com.google.android.exoplayer2.util.Log (ExoPlayer 2.11 is not served here): passes to android.util.Log.
package com.google.android.exoplayer2.util;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
