/*
 * Top-level Android helpers for the auth screens: visibility toggles, showing, hiding and
 * detecting the soft keyboard, focus-deferred actions, dialog and toolbar setup, logging gated by
 * a flag, device queries and reflection-based styling of text fields. focusAndShowKeyboard and
 * checkFocus either act at once when the window has focus, or register a window-focus listener
 * that acts on the first focused callback and then removes itself. d and e write to Logcat only
 * while AuthenticationHelper.isErrorLogEnabled() returns true. Several helpers apply !! to an
 * Activity argument, so callers must pass a non-null activity when that path runs.
 */
package com.dratetia.auth.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.google.android.material.textfield.TextInputLayout
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.etext.R
import com.dratetia.etext.databinding.AuthCustomToastBinding

import java.lang.reflect.Field

fun View.show() {
    this.visibility = View.VISIBLE
}

/**
 * INVISIBLE keeps the view's layout space, while gone() releases it.
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun gone(vararg views: View) {
    views.forEach {
        it.gone()
    }
}

fun show(vararg views: View) {
    views.forEach {
        it.show()
    }
}


/**
 * The activity is dereferenced only after requestFocus succeeds, so a null activity throws only in
 * that case.
 */
fun showKeyboard(view: View, activity: Activity?) {
    if (view.requestFocus()) {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

/**
 * Unlike showKeyboard above, this passes no flags, and it then moves the cursor to the end of the
 * current text.
 */
fun EditText.showKeyboard(activity: Activity?) {
    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    requestFocus()
    imm.showSoftInput(this, 0)
    setSelection(length())
}


private fun View.showTheKeyboard() {
    if (isFocused) {
        // Posting defers the request to the view's message queue instead of calling the input
        // method from the current call.
        post {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}

fun View.focusAndShowKeyboard() {
    requestFocus()
    if (hasWindowFocus()) {
        showTheKeyboard()
    } else {
        // If the window never gains focus, this listener stays registered and the keyboard is
        // never requested.
        viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
            override fun onWindowFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    showTheKeyboard()
                    viewTreeObserver.removeOnWindowFocusChangeListener(this)
                }
            }
        })
    }
}

private fun View.showAnimation() {
    post {
        // A zero duration makes the Fade end at once, so the view simply becomes VISIBLE through
        // the transition framework.
        fadeVisibility(View.VISIBLE, 0L)
    }
}

fun View.checkFocus() {
    requestFocus()
    if (hasWindowFocus()) {
        showAnimation()
    } else {
        viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
            override fun onWindowFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    showAnimation()
                    viewTreeObserver.removeOnWindowFocusChangeListener(this)
                }
            }
        })
    }
}

fun View.isVisible(): Boolean {
    // isShown is false if this view or any ancestor is not visible, or the view is not attached to
    // a window.
    return if (!isShown) {
        false
    } else {
        val actualPosition = Rect()
        val isVisible = this.getGlobalVisibleRect(actualPosition)
        // The screen rectangle uses the system display metrics, so it covers the full display
        // size, not this window's bounds.
        val screen = Rect(
            0, 0, Resources.getSystem().displayMetrics.widthPixels,
            Resources.getSystem().displayMetrics.heightPixels
        )
        isVisible && Rect.intersects(actualPosition, screen)
    }
}

fun View.fadeVisibility(visibility: Int, duration: Long) {
    val transition: Transition = Fade()
    transition.duration = duration
    transition.addTarget(this)
    // The view must have a ViewGroup parent; a detached view makes this cast throw.
    TransitionManager.beginDelayedTransition(this.parent as ViewGroup, transition)
    this.visibility = visibility
}

fun showDialog(fragment: Fragment, dialogFragment: DialogFragment, tag: String) = with(fragment) {
    val ft = activity?.supportFragmentManager?.beginTransaction()
    // Any fragment already registered under the tag is removed in the same transaction that show()
    // commits, so only one dialog per tag remains.
    val prev = activity?.supportFragmentManager?.findFragmentByTag(tag)
    // This hides the framework action bar, not an AppCompat support action bar.
    activity?.actionBar?.hide()
    if (prev != null) ft?.remove(prev)
    ft?.let { dialogFragment.show(it, tag) }
}

fun hideKeyboard(activity: Activity?) {
    val view = activity?.currentFocus
    if (view != null) {
        (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun setupToolbar(fragment: Fragment, title: String) = with(fragment) {
    // The host activity is cast to AuthenticationActivity, so any other host throws
    // ClassCastException.
    if (activity != null) {
        (activity as AuthenticationActivity).binding?.toolBar?.loginHelpToolbar?.show()
        (activity as AuthenticationActivity).binding?.takeIf {
            it.toolBar != null
        }?.toolBar?.titleHeader?.text = title
        (activity as AuthenticationActivity).binding?.toolBar?.closeIcon?.show()
    }
}

/**
 * Function used to print debug/error messages, by default with Tag "AuthSDK"
 */
fun d(tag: String = "AuthSDK", message: String?) {
    if (AuthenticationHelper.isErrorLogEnabled()) {
        // While logging is enabled, a null message throws here instead of being logged.
        Log.d(tag, message!!)
    }
}

fun e(tag: String = "AuthSDK", message: String?, exception: Throwable? = null) {
    if (AuthenticationHelper.isErrorLogEnabled()) {
        Log.e(tag, message, exception)
    }
}

//function to check if an android device is a tablet or not
fun Context.isTablet(): Boolean {
    // 4 is the value of Configuration.SCREENLAYOUT_SIZE_XLARGE, so both large and extra-large
    // layouts count as tablets.
    val xlarge = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == 4
    val large = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
    return xlarge || large
}

fun getCurrentDeviceId(context: Context): String {
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}

fun EditText.setCursorDrawableColor(@ColorInt color: Int) {
    // From Android 10 the public textCursorDrawable setter is used; older versions go through
    // private TextView fields by reflection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val drawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(color, color)
        )
        // The cursor is 2 sp wide and as tall as the text size in pixels.
        drawable.setSize(2.spToPx(context).toInt(), textSize.toInt())
        textCursorDrawable = drawable
    } else {
        try {
            val editorField: Field? = try {
                TextView::class.java.getDeclaredField("mEditor").apply { isAccessible = true }
            } catch (t: Throwable) {
                // ignore
                null
            }
            // When mEditor cannot be found, the TextView itself is used as the object whose cursor
            // fields get set.
            val editor = editorField?.get(this) ?: this
            val editorClass: Class<*> = editorField?.let { editor.javaClass } ?: TextView::class.java

            val cursorDrawableResField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            cursorDrawableResField.isAccessible = true
            val drawableResId = cursorDrawableResField.getInt(this)
            val drawable = ContextCompat.getDrawable(context, drawableResId) ?: return

            val tintedDrawable = tintDrawable(drawable, color)
            // Android 9 stores one cursor drawable in mDrawableForCursor, while earlier versions
            // keep a two-element array in mCursorDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val drawableForCursorField = editorClass.getDeclaredField("mDrawableForCursor")
                drawableForCursorField.isAccessible = true
                drawableForCursorField.set(editor, tintedDrawable)
            } else {
                val cursorDrawableField = editorClass.getDeclaredField("mCursorDrawable")
                cursorDrawableField.isAccessible = true
                cursorDrawableField.set(editor, arrayOf(tintedDrawable, tintedDrawable))
            }
        } catch (t: Throwable) {
            // Any reflection failure is only printed, and the cursor keeps its previous drawable.
            t.printStackTrace()
        }
    }
}

@Throws(IllegalAccessException::class)
fun TextInputLayout.setStrokeColor(color: Int) {
    try {
        // Only a missing field is caught silently; IllegalAccessException propagates as declared.
        val defaultStrokeColor = TextInputLayout::class.java.getDeclaredField("defaultStrokeColor")
        defaultStrokeColor.isAccessible = true
        defaultStrokeColor.set(this, color)
    } catch (e: NoSuchFieldException) {

    }
}

/**
 * SP conversion uses the context's scaled density, which includes the font scale; for example 2 sp
 * at a scaled density of 3.0 gives 6f px.
 */
fun Number.spToPx(context: Context): Float =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this.toFloat(),
        context.resources.displayMetrics
    )

private fun View.setMargin(id: Int) {
    val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.topMargin = resources.getDimension(id).toInt()
}

fun isKeyboardOpen(mActivity: Activity): Boolean {
    // The visible display frame shrinks when the keyboard covers the window; a height gap above
    // the threshold counts as open. For example, at density 2.75 the threshold is 275 px.
    val contentView = mActivity.findViewById<View>(android.R.id.content)
    val r = Rect()
    // r will be populated with the coordinates of your view that area still visible.
    contentView.getWindowVisibleDisplayFrame(r)
    // if more than 100 dp, its probably a keyboard...
    return contentView.height - r.height() > convertDpToPx(100)
}

fun convertDpToPx(dp: Int): Int {
    // System resources are used, so the density is the device default and not an activity-specific
    // override; the result is truncated, for example 100 dp × 2.625 = 262.5 gives 262 px.
    val scale = Resources.getSystem().displayMetrics.density
    return (dp * scale).toInt()
}

fun Activity.isKeyboardOpened(): Boolean {
    val r = Rect()
    val activityRoot = getActivityRoot()
    val visibleThreshold = convertDpToPx(100)

    activityRoot.getWindowVisibleDisplayFrame(r)
    // the keyboard is assumed open when it hides more than 100 dp of the root view
    return activityRoot.rootView.height - r.height() > visibleThreshold
}

fun Activity.getActivityRoot(): View {
    // The content frame must already have a child; an empty frame returns null here and throws
    // under the non-null return type.
    return (findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)
}

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val p = layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(left, top, right, bottom)
    // Reassigning layoutParams requests a new layout so the new margins take effect.
    layoutParams = p
}

fun EditText.onDone(callback: () -> Unit) {
    this.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            callback()
        }
        // Returning false leaves the action unconsumed, so the editor's default Done handling
        // still runs after the callback.
        false
    }
}

/**
 * Toast Message for when a new account is created
 */
fun showAccountCreationToastMsg(toast: Toast, context: Context, isAccountCreated: Boolean = true) = with(toast) {
    // The layout is inflated without a parent, so the toast view carries no parent layout
    // parameters.
    val binding = AuthCustomToastBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    // When an account is created, the layout's own icon and text stay unchanged; a failure hides
    // the icon and shows the system error text.
    if (!isAccountCreated) {
        binding.imgAccountSuccess.gone()
        binding.txtAccountCreated.text = context.resources.getString(R.string.system_error_msg)
    }
    // The toast sits at the top of the screen, offset 30 px down.
    setGravity(Gravity.TOP, 0, 30)
    duration = Toast.LENGTH_LONG
    view = binding.root
    show()
}
