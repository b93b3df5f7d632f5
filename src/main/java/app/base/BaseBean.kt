package app.base

import app.login.LoginSdkBase

/**
 * 公用Bean
 */
class BaseBean : LoginSdkBase() {

}
