package login.geyan

import app.base.LoginSdkBase

/**
 * Adds nothing to LoginSdkBase, so all behavior is inherited.
 */
class GeyanLoginBridge : LoginSdkBase() {

}
