package login.geyan

import app.base.BaseViewModel

/**
 * Adds nothing to BaseViewModel, so all behavior is inherited.
 */
class GeyanLoginBridge : BaseViewModel() {

}
