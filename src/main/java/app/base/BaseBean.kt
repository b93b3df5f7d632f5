package app.base


/**
 * 公用Bean
 */
class BaseBean : BaseViewModel() {

}
