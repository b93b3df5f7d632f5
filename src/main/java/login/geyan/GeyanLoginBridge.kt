package login.geyan

import sdk.LoginSdkBase

/**
 * Adds nothing to LoginSdkBase, so all behavior is inherited.
 */
class GeyanLoginBridge : LoginSdkBase() {

}
