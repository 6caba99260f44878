/*
 * Marks each annotated range of a formatted string as a clickable, underlined, white link inside a
 * separate spannable copy of that text.
 */
package com.dratetia.auth.login.view

import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan

import androidx.core.content.ContextCompat

import com.dratetia.etext.R

internal class SendNewCodeSpan(private val spannableString: SpannableString, private val termsOfServicesClick: TermsOfServicesClick,
        private val formattedString: SpannedString,
        private val mojo: LoginFragmentMojo
) : (Annotation) -> Unit {

    override fun invoke(span: Annotation) {
        // Offsets are read from formattedString, so spannableString must hold the same text at the
        // same positions. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
        // span.
        spannableString.setSpan(termsOfServicesClick, formattedString.getSpanStart(span), formattedString.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), formattedString.getSpanStart(span), formattedString.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The white colour is resolved through mojo's context on every call.
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(mojo.requireContext(), R.color.white)), formattedString.getSpanStart(span),
                formattedString.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
