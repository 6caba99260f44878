/*
 * Used as a function object taking one Annotation. It marks the range that annotation covers in
 * formattedString as a clickable, underlined, colored link inside spannableString. Offsets are
 * read from formattedString but set on spannableString, so both must hold the same text at the
 * same positions or the spans land in the wrong place.
 */
package com.dratetia.auth.signinhelp.view

import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan

import androidx.core.content.ContextCompat

import com.dratetia.etext.R

internal class SetTryAgainSpanAction constructor(
    private val spannableString: SpannableString,
    private val clickableSpan: TryAgainClickableSpan,
    private val formattedString: SpannedString,
    private val fragment: SignInHelpFragment
) : (Annotation) -> Unit {

    /**
     * All three spans share one start and end, exclusive at both ends, so text inserted at either
     * edge stays outside the link. requireContext throws if the fragment is not attached when this
     * runs.
     */
    override fun invoke(annotation: Annotation) {
        spannableString.setSpan(
            clickableSpan, formattedString.getSpanStart(annotation),
            formattedString.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            UnderlineSpan(),
            formattedString.getSpanStart(annotation),
            formattedString.getSpanEnd(annotation),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.back_to_sign_in
                )
            ),
            formattedString.getSpanStart(annotation),
            formattedString.getSpanEnd(annotation),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
