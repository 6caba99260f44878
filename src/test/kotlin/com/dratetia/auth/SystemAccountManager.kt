package com.dratetia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import com.dratetia.etext.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccountManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Robolectric's AccountManager answers addAccount and getAuthToken itself. This one does what the
 * system's account service does: it binds the service that the manifest declares as the account
 * authenticator and calls it (addAccount; getAuthToken when no token is cached), starts the intent
 * it answers with from the caller's activity, and completes the future with the result that the
 * authenticator or its activity sends back.
 */
@Implements(AccountManager::class)
class SystemAccountManager : ShadowAccountManager() {

    @Implementation
    override fun addAccount(
        accountType: String, authTokenType: String?, requiredFeatures: Array<String>?, addAccountOptions: Bundle?,
        activity: Activity?, callback: AccountManagerCallback<Bundle>?, handler: Handler?
    ): AccountManagerFuture<Bundle> = Session(activity, callback).also {
        // The authenticator gets an empty bundle in place of null options.
        authenticator().addAccount(it.response, accountType, authTokenType, requiredFeatures, addAccountOptions ?: Bundle())
    }

    @Implementation
    override fun getAuthToken(
        account: Account, authTokenType: String, options: Bundle?, notifyAuthFailure: Boolean,
        callback: AccountManagerCallback<Bundle>?, handler: Handler?
    ): AccountManagerFuture<Bundle> = Session(null, callback).also { session ->
        val cached = peekAuthToken(account, authTokenType)
        // A cached token answers at once, under the AccountManager result keys, without calling
        // the authenticator.
        if (cached != null) session.response.onResult(Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
            putString(AccountManager.KEY_AUTHTOKEN, cached)
        })
        else authenticator().getAuthToken(session.response, account, authTokenType, options ?: Bundle())
    }

    /** The authenticator's binder, from a service created on the main thread as Android would. */
    private fun authenticator(): IAccountAuthenticator {
        val app = RuntimeEnvironment.getApplication()
        // AbstractAccountAuthenticator rejects callers without this permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER) // held by the system's account service
        val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        // Exactly one authenticator service must be declared for the package, or single() throws.
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val bind = FutureTask { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().get().onBind(intent) }
        // Off the main thread, bind.get() blocks until the main looper runs the posted task, for
        // example inside idleUntil.
        if (Looper.myLooper() == Looper.getMainLooper()) bind.run() else Handler(Looper.getMainLooper()).post(bind)
        return IAccountAuthenticator.Stub.asInterface(bind.get())
    }

    /**
     * Its callable is never run. The future completes only through set, setException or cancel
     * from the response.
     */
    private class Session(val activity: Activity?, val callback: AccountManagerCallback<Bundle>?) :
        FutureTask<Bundle>({ null }), AccountManagerFuture<Bundle> {

        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(result: Bundle) {
                val intent = result.getParcelable<Intent>(AccountManager.KEY_INTENT)
                // With an activity, the intent is started and the future waits for the result that
                // activity sends back. Without one, the bundle holding the intent is the result.
                if (intent != null && activity != null) activity.startActivity(intent) else set(result)
            }

            override fun onRequestContinued() {}

            override fun onError(code: Int, message: String?) {
                // Cancelling makes getResult throw CancellationException. Any other error makes it
                // throw ExecutionException around an AuthenticatorException.
                if (code == AccountManager.ERROR_CODE_CANCELED) cancel(false) else setException(AuthenticatorException(message))
            }
        }

        override fun done() {
            // The callback always runs on the main looper once the future completes.
            callback?.let { Handler(Looper.getMainLooper()).post { it.run(this) } }
        }

        // Blocks until the future completes.
        override fun getResult(): Bundle = get()

        override fun getResult(timeout: Long, unit: TimeUnit): Bundle = get(timeout, unit)
    }
}

/** The device has an id and a network with internet, which the auth module checks before calling. */
fun deviceOnline(app: Application) {
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** Runs the main looper, while real HTTP calls complete, until done() holds; at most 10 seconds. */
fun idleUntil(done: () -> Boolean) {
    // At most about 500 rounds: 10 000 ms in 20 ms sleeps, plus the time spent idling.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // done() is checked once more, so a finish at the last moment still passes.
    assertTrue("timed out", done())
}

/** Types the credentials into the module's login screen and taps sign in. */
fun AuthenticationActivity.signIn(username: String, password: String) {
    findViewById<EditText>(R.id.et_username).setText(username)
    findViewById<EditText>(R.id.et_password).setText(password)
    findViewById<View>(R.id.sign_in_enable).performClick()
}
