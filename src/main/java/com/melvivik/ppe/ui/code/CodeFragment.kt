/*
 * Lets a user type or scan an access code, then sends it to online validation or to a separate
 * activity, depending on network state and whether a user ID is stored. When the view is created,
 * it first handles any code left in the "access" preferences and clears that file so the code is
 * handled once. It then inflates the layout and wires the listeners. The keyboard Done action and
 * the check button run the same steps: set manual activation mode, match the text against the
 * ScanActivity patterns, then validate, open ValidQRActivity, show an invalid-code dialog or show
 * an offline snackbar. A shared ScanActivity flag tells onViewStateRestored to empty the field
 * after a validation.
 */
package com.melvivik.ppe.ui.code

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.melvivik.ppe.LoginScreen
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.ScanActivity
import com.melvivik.ppe.ValidQRActivity
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.providers.AnalyticsProvider
import com.melvivik.ppe.providers.ValidAccessCode
import com.melvivik.ppe.ui.ScanHelp
import com.melvivik.ppe.utility.QRValidator
import com.melvivik.ppe.utility.UiUtil

class CodeFragment : Fragment() {

    private lateinit var codeViewModel : CodeViewModel
    /**
     * Kept as a field because onViewStateRestored must reach the same input that onCreateView
     * inflates; lateinit means touching it before onCreateView throws.
     */
    private lateinit var accessCodeText: TextInputEditText

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        // The "access" file holds a code handed over to be processed when this fragment's view is
        // built.
        val sharedPreferences = context!!.getSharedPreferences("access", Context.MODE_PRIVATE);
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        val pref = context!!.getSharedPreferences("pref", 0);
        // Both values are copied out before the editor clears the file, so the local copies
        // survive the clear.
        val accessCode=sharedPreferences.getString("accessCode",null)
        val qrType=sharedPreferences.getString("qrType",null)
        // The user ID is read once here, so every listener below keeps using the value from view
        // creation; an empty string means no signed-in user.
        val userID:String=SharedUserDetails.userId
        // Clearing and applying before dispatching means a rebuilt view will not process the same
        // pending code again.
        if (accessCode != null) {
            editor.clear()
            editor.apply()
            when {
                // Only a qrType of exactly "level" goes to server validation; null or any other
                // type goes to QRValidator.activityRedirection.
                qrType == "level" -> {
                    /*
                        * to check validation of the access code
                     */
                    UiUtil.loadingCommonDialog(container!!.context, getString(R.string.validating), R.drawable.validation)
                    // activity?.let runs the validation only while the fragment is attached to an
                    // activity.
                    activity?.let { ValidAccessCode.validateAccessCode(accessCode, "codeFragment", userID, it) }
                }
                else -> {
                    /*
                        * to check validation of the access code
                    */QRValidator.activityRedirection(accessCode, container!!.context as Activity, "codeFragment")
                }
            }
        }

        /*
        * view-model for Code Fragment
         */
        codeViewModel = ViewModelProviders.of(this).get(CodeViewModel::class.java)

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_code, container, false)

        /*
            * get views by ID
         */
        val codeParent = root.findViewById<ConstraintLayout>(R.id.code_parent)
        // These four views make up the sign-in prompt and are shown or hidden together below,
        // based on the user ID.
        val alreadyUnlockedText = root.findViewById<TextView>(R.id.already_unlocked_code)
        val topLine= root.findViewById<View>(R.id.top_line)
        val bottomLine= root.findViewById<View>(R.id.bottom_line)

        val signInCode=root.findViewById<TextView>(R.id.sign_in_button_code)
        val scanButton = root.findViewById<ImageButton>(R.id.scan_button)
        val checkCodeButton = root.findViewById<Button>(R.id.check_code_button)
        accessCodeText = root.findViewById(R.id.access_code_fie)


        /*
            * key press listener
         */
        accessCodeText.setOnEditorActionListener { v, actionId, _ ->
            var handled = false

            // Only the Done action is consumed; other IME actions return false, so the system
            // applies its default handling.
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {

                    // Set before any branch, so invalid or offline entries also leave the mode at
                    // "manual".
                    PPEApplication.ACTIVATION_MODE="manual"

                    /*
                        * to capture code from text-field
                    */
                    val scannedText = accessCodeText.text.toString()
                    // container!! throws if the fragment was created without a parent container.
                    val isConnected = UiUtil.isNetworkAvailable(container!!.context)

                    if (isConnected) {

                        // The text is accepted if it fully matches any of the six ScanActivity
                        // patterns; String.matches needs the whole string to match, so stray
                        // spaces make a valid code fail.
                        when {
                            // links and access codes
                            scannedText.matches(ScanActivity.ppeLink1) || scannedText.matches(ScanActivity.ppeLink2) ||
                                    scannedText.matches(ScanActivity.prodRegularExpression) || scannedText.matches(ScanActivity.testRegularExpression) ||
                                    scannedText.matches(ScanActivity.prodLevelRegularExpression) || scannedText.matches(ScanActivity.testLevelRegularExpression) -> {
                                // A signed-in user is validated here with a loading dialog;
                                // without a user ID, the code goes to ValidQRActivity and is
                                // always tagged as a "level" code.
                                if (userID != "") {
                                    PPEApplication.setDefaultCourse(false)
                                    UiUtil.loadingCommonDialog(container.context, getString(R.string.validating), R.drawable.validation)
                                    activity?.let { ValidAccessCode.validateAccessCode(scannedText, "codeFragment", userID, it) }
                                } else {
                                    val intent = Intent(container.context, ValidQRActivity::class.java)
                                    intent.putExtra("accessCode", scannedText)
                                    intent.putExtra("fromSource", "codeFragment")
                                    intent.putExtra("qrType", "level")
                                    startActivity(intent)
                                }
                            }

                            // invalid code
                            else -> UiUtil.showNotValidDialog("Code isn\u2019t valid. Please try again.", container.context)

                        }

                    } else {

                        /*
                            * to check user is logged in
                         */
                        UiUtil.keypadRemove(container!!.context, v)

                        // Offline with a user ID only shows a snackbar and does not validate;
                        // offline without a user ID still hands a matching code to ValidQRActivity
                        // with the same extras as online.
                        if (userID != "") {
                            container.context.getString(R.string.you_are_offline).let { UiUtil.commonSnackBar(container.context, root, it, R.drawable.offline_snack) }

                        } else {

                            when {
                                // links and access codes
                                scannedText.matches(ScanActivity.ppeLink1) || scannedText.matches(ScanActivity.ppeLink2) ||
                                        scannedText.matches(ScanActivity.prodRegularExpression) || scannedText.matches(ScanActivity.testRegularExpression) ||
                                        scannedText.matches(ScanActivity.prodLevelRegularExpression) || scannedText.matches(ScanActivity.testLevelRegularExpression) -> {
                                    val intent = Intent(container.context, ValidQRActivity::class.java)
                                    intent.putExtra("accessCode", scannedText)
                                    intent.putExtra("fromSource", "codeFragment")
                                    intent.putExtra("qrType", "level")
                                    startActivity(intent)
                                }

                                // invalid code
                                else -> UiUtil.showNotValidDialog("Code isn\u2019t valid. Please try again.", container.context)
                            }
                        }
                    }

                    // Set after every branch, so Done is consumed even when the code is rejected
                    // or the device is offline.
                    handled = true
                }
            }
            // Returning true stops the default Done handling; for other actions false lets it run.
            handled
        }


        /*
            * on click listener for checking code
         */
        val activateAccessCode: (View) -> Unit = { it ->
            val scannedText = accessCodeText.text.toString()
            PPEApplication.ACTIVATION_MODE="manual"

            /*
                * checking for network availability
             */
            val isConnected = UiUtil.isNetworkAvailable(container!!.context)

            if (isConnected) {


                // The same decision as the Done handler; a change to either copy must be repeated
                // in the other.
                when {
                    // links and access codes
                    scannedText.matches(ScanActivity.ppeLink1) || scannedText.matches(ScanActivity.ppeLink2) ||
                            scannedText.matches(ScanActivity.prodRegularExpression) || scannedText.matches(ScanActivity.testRegularExpression) ||
                            scannedText.matches(ScanActivity.prodLevelRegularExpression) || scannedText.matches(ScanActivity.testLevelRegularExpression) -> {
                        if (userID != "") {
                            PPEApplication.setDefaultCourse(false)
                            UiUtil.loadingCommonDialog(container.context, getString(R.string.validating), R.drawable.validation)
                            activity?.let { ValidAccessCode.validateAccessCode(scannedText, "codeFragment", userID, it) }
                        } else {
                            val intent = Intent(container.context, ValidQRActivity::class.java)
                            intent.putExtra("accessCode", scannedText)
                            intent.putExtra("fromSource", "codeFragment")
                            intent.putExtra("qrType", "level")
                            startActivity(intent)
                        }
                    }

                    // invalid code
                    else -> UiUtil.showNotValidDialog("Code isn\u2019t valid. Please try again.", container.context)

                }

            } else {

                /*
                    * to check  user is offline
                 */
                UiUtil.keypadRemove(container!!.context, it)

                // Here `it` is the clicked button, used only to find the window whose keyboard is
                // hidden.
                if (userID != "") {
                    container.context.getString(R.string.you_are_offline).let { it1 -> UiUtil.commonSnackBar(container.context, root, it1, R.drawable.offline_snack) }

                } else {
                    /*
                        * for  links handling
                    */
                    when {
                        // links and access codes
                        scannedText.matches(ScanActivity.ppeLink1) || scannedText.matches(ScanActivity.ppeLink2) ||
                                scannedText.matches(ScanActivity.prodRegularExpression) || scannedText.matches(ScanActivity.testRegularExpression) ||
                                scannedText.matches(ScanActivity.prodLevelRegularExpression) || scannedText.matches(ScanActivity.testLevelRegularExpression) -> {
                            val intent = Intent(container.context, ValidQRActivity::class.java)
                            intent.putExtra("accessCode", scannedText)
                            intent.putExtra("fromSource", "codeFragment")
                            intent.putExtra("qrType", "level")
                            startActivity(intent)
                        }

                        // invalid code
                        else -> UiUtil.showNotValidDialog("Code isn\u2019t valid. Please try again.", container.context)
                    }
                }
            }
        }


        /*
            * Checking for two scenarios, one for without login and another one for with login
         */
        checkCodeButton.setOnClickListener(activateAccessCode)
        pref.getString("loggedInStatus", "defaultAct")
        // Visibility is set once at creation, so signing in elsewhere leaves the prompt as it is
        // until this view is rebuilt.
        if( userID != "") {
            alreadyUnlockedText.visibility = View.INVISIBLE
            topLine.visibility=View.INVISIBLE
            bottomLine.visibility=View.INVISIBLE
            signInCode.visibility=View.INVISIBLE
        }else {
            alreadyUnlockedText.visibility = View.VISIBLE
            topLine.visibility=View.VISIBLE
            bottomLine.visibility=View.VISIBLE
            signInCode.visibility=View.VISIBLE
            // Passes the literal text "null" for accessCode and fromSource, and this fragment's
            // name under qrType.
            signInCode.setOnClickListener {
                val intent = Intent(activity, LoginScreen::class.java)
                intent.putExtra("accessCode","null")
                intent.putExtra("fromSource","null")
                intent.putExtra("qrType","codeFragment")
                startActivity(intent)
            }
        }

        /*
            * on click listener for scan button
         */
        scanButton.setOnClickListener {
            // The intent is tagged with "codeFragment" as its source, as in the other intents
            // here.
            val intent = Intent(activity, ScanActivity::class.java)
            intent.putExtra("fromSource", "codeFragment")
            startActivity(intent)
            // The screen view is logged after the scanner activity is started.
            AnalyticsProvider.sendCommonScreenView("ScanQRScanner")

        }

        /*
            * on click listener for parent layout
         */
        codeParent.setOnClickListener {
            // A tap on empty layout hides the keyboard and clears focus; activity!! throws if the
            // fragment is detached.
            UiUtil.keypadRemove(container!!.context, it)
            val currentFocusedView = activity!!.currentFocus
            currentFocusedView?.clearFocus()
        }

        /*
            * on click for help button
         */
        val helpButton: ImageButton = root.findViewById(R.id.help_button)
        helpButton.setOnClickListener {
            // The help screen opens without extras, and its screen view is logged as well.
            startActivity(Intent(activity, ScanHelp::class.java))
            AnalyticsProvider.sendCommonScreenView("ScanScanHelp")

        }
        return root
    }

    /**
     * Runs each time the view is created and its saved state restored; the shared isValidating
     * flag, once set, empties the field.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (ScanActivity.isValidating) {
            accessCodeText.text!!.clear()
            // The flag is reset, so the field is cleared only once per validation.
            ScanActivity.isValidating = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returns from the scan and help screens count as new views of
        // this screen.
        AnalyticsProvider.sendCommonScreenView("ScanAccessCode")

    }


}
