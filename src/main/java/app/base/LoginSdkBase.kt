package app.base

import androidx.lifecycle.ViewModel

/**
 * Base of the app's view models (also named app.login./sdk.LoginSdkBase).
 */
open class LoginSdkBase : ViewModel()
