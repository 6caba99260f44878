// Stand-in for com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2.11 is not served here):
// only the Factory type the players hold.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
