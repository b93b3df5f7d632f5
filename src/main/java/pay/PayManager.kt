/*
 * Keeps payment providers keyed by brand and forwards payment, initialisation, response and
 * activity-result calls to them. register creates one provider per brand, caches its parameters
 * with nulls turned into empty strings, and initialises it right away. initAll can later run init
 * again for every cached brand. Both init and pay prefer the current activity. If none is
 * available, pay logs and stops, while init falls back to the context it was given. An unknown
 * brand is logged by pay and dispatchResponse and skipped silently by initProvider.
 */
package pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.debuglog.DebugLog
import com.zenbefen.android.lib_architecture.model.PayRequest
import com.zenbefen.android.lib_base.base.BaseApplication
import ui.ActivityTracker

object PayManager {
    /**
     * Insertion order is kept, so activity results reach providers in the order they were
     * registered.
     */
    private val providers = linkedMapOf<String, PayProvider>()
    private val pendingParams = linkedMapOf<String, Map<String, String>>()

    /**
     * Every provider that has a handler receives every result, whatever the request code.
     * Providers with a null handler are skipped.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        providers.values.forEach {
            it.handler?.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    fun pay(brand: String, payRequest: PayRequest) {
        if (providers.containsKey(brand)) {
            val context = ActivityTracker.getCurrentActivity()
            if (context != null) {
                providers[brand]?.pay(context, payRequest)
            } else {
                DebugLog.logger.logDebugTagged("PayManager","当前无可以使用的Activity环境")
            }
        } else {
            DebugLog.logger.logDebugTagged("PayManager", "支付失败，当前第三方支付sdk未正常初始化： $brand")
        }
    }

    fun initProvider(context: Context, brand: String, paramsMap: Map<String, String>) {
        providers[brand]?.let {
            val activity = ActivityTracker.getCurrentActivity()
            if (activity != null) {
                it.init(activity, paramsMap)
            } else {
                it.init(context, paramsMap)
            }
        }
    }

    fun initAll(context: Context) {
        pendingParams.forEach { (brand, paramsMap) ->
            initProvider(context, brand, paramsMap)
        }
    }

    fun dispatchResponse(brand: String, context: Context, request: Any) {
        if (providers.containsKey(brand)) {
            providers[brand]?.onResponse(context, request)
        } else {
            DebugLog.logger.logDebugTagged("PayManager", "支付回调失败，当前第三方支付sdk未正常设置响应回调： $brand")
        }
    }

    /**
     * A later call for the same brand replaces the parameters stored earlier.
     */
    fun cacheParams(brand: String, params: Map<String, String>) {
        pendingParams[brand] = params
    }

    /** A brand the config names gets a provider, started with the config's keys. */
    fun register(brand: String, params: Map<String, String?>) {
        // getOrPut keeps an existing provider, so registering a brand again only updates its
        // parameters and runs init again.
        providers.getOrPut(brand) { SdkPayProvider() }
        cacheParams(brand, params.mapValues { it.value.orEmpty() })
        // getValue cannot throw here, because the line above has just stored this brand.
        initProvider(BaseApplication.getAppContext(), brand, pendingParams.getValue(brand))
    }
}
