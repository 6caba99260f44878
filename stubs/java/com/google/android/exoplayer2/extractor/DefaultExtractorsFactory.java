// Stand-in for com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (ExoPlayer 2.11 is not served here).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
