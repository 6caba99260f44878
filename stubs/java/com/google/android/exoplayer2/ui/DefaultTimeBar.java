// Stand-in for com.google.android.exoplayer2.ui.DefaultTimeBar (ExoPlayer 2.11 is not served here):
// a plain view that keeps the played colour.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {
    private int playedColor;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub only stores the colour and draws nothing. The real bar paints the played part in
     * it.
     */
    public void setPlayedColor(int playedColor) {
        this.playedColor = playedColor;
        invalidate();
    }
}
