// Stand-in for com.google.android.exoplayer2.C (ExoPlayer 2.11 is not served here):
// the constants the players use.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int CONTENT_TYPE_MOVIE = 3;
    public static final int USAGE_MEDIA = 1;

    private C() {
    }
}
