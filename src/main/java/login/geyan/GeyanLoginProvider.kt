/*
 * Connects the Geyan one-key login to LoginProviderBase. startLogin initializes the SDK with
 * pre-login, and login hands the request's eventCode to GeyanUtil.oneKeyLogin, which reads
 * initialized to decide whether to go on. One loading dialog is kept across calls, while share and
 * the activity result listener do nothing.
 */
package login.geyan

import android.app.Activity
import android.content.Context
import android.content.Intent
import listener.ActivityResultListener
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.ShareModel
import provider.LoginProviderBase
import dialog.LoadingDialog

object GeyanLoginProvider : LoginProviderBase("Geyan") {

    /**
     * Created lazily by the first showLoading and nulled on dismiss, so the next show builds a new
     * dialog for the Activity current at that time.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun startLogin(context: Context, params: Map<String, String?>) {
        GeyanUtil.initSdk(
            context = context,
            withPreLogin = true,
            onSuccessCall = { initialized = true }, // oneKeyLogin checks only this flag
            onFailureCall = null
        )
    }

    /**
     * Stays false until init reports success, and an init failure leaves it false, so login
     * attempts before a later successful init are reported as failed.
     */
    override var initialized: Boolean = false

    fun dismissLoading(context: Context) {
        if (context is Activity) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    fun showLoading(context: Context) {
        if (context is Activity) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(context)
            }
            loadingDialog?.show()
        }
    }

    override fun login(activity: Activity, loginRequest: AccountLoginRequest) {
        GeyanUtil.oneKeyLogin(
            activity = activity,
            eventCode = loginRequest.eventCode,
        )
    }

    override fun share(activity: Activity, shareModel: ShareModel) {
    }

    override fun createResultListener(): ActivityResultListener {
        return object : ActivityResultListener {
            override fun onActivityResult(
                activity: Activity, requestCode: Int, resultCode: Int, data: Intent?
            ) {
            }
        }
    }
}
