/*
 * When the player's linearLayout4 animation ends, it stops the animation and centres that layout
 * in its RelativeLayout parent.
 */
package com.melvivik.ppe

import android.view.animation.Animation
import android.widget.RelativeLayout

class AlignLayoutListener(val player: VideoPlayer) : Animation.AnimationListener{
    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        // Cleared first so the view's animated transform is dropped before the new layout rule
        // applies.
        player.linearLayout4.clearAnimation()
        var layoutparams = player.linearLayout4.layoutParams as RelativeLayout.LayoutParams
        layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        player.linearLayout4.layoutParams = layoutparams

    }

    override fun onAnimationStart(animation: Animation?) {

    }
}
