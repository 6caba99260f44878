/*
 * When the animation on the player's linearLayout4 ends, it drops the layout's centring, shows the
 * transcript list and margin line, and gives the layout a 120dp top margin.
 */
package com.melvivik.ppe

import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout

class ShowTranscriptListener(val player: VideoPlayer) : Animation.AnimationListener{

    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        var layoutparams = player.linearLayout4.layoutParams as RelativeLayout.LayoutParams
        // Subject 0 turns CENTER_IN_PARENT off so the top margin set below places the layout.
        layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        player.transcriptList.visibility = View.VISIBLE
        player.marginLine.visibility = View.VISIBLE
        // Converts dp to pixels by display density, e.g. 120dp at density 3.0 gives 360 px.
        val pixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            120F,
            player.resources.displayMetrics
        ).toInt()
        layoutparams.setMargins(0, pixels, 0, 0)
        player.linearLayout4.layoutParams = layoutparams
        player.linearLayout4.clearAnimation()
    }

    override fun onAnimationStart(animation: Animation?) {

    }
}
