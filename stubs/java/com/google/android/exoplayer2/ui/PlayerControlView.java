// Stand-in for com.google.android.exoplayer2.ui.PlayerControlView (ExoPlayer 2.11 is not served here):
// a frame for the layout's own controls that holds the player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {
    private Player player;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * This stub only stores the player. The real view listens to it and keeps its controls up to
     * date.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }
}
