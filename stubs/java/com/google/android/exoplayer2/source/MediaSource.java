// Stand-in for com.google.android.exoplayer2.source.MediaSource (ExoPlayer 2.11 is not served here):
// a source is just the media's Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /**
     * The real MediaSource interface has no getUri; this stub adds it.
     */
    Uri getUri();
}
