// Stand-in for com.google.android.exoplayer2.ui.PlayerView (ExoPlayer 2.11 is not served here):
// a frame holding the player and a plain view in place of the video surface.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final View surfaceView;
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new View(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * This stub only stores the player. The real view also hands its video surface to the player,
     * and here the surface is a plain View.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }
}
