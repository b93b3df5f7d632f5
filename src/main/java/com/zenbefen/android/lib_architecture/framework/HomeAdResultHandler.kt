/*
 * Logs the raw home ad response, converts it with GsonUtil to AdvertisementBean and posts the
 * result to ConfigCenter.homeAd for its observers.
 */
package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import app.debuglog.DebugLog
import app.common2.GsonUtil

/**
 * 应用内广告处理
 */
object HomeAdResultHandler : (String) -> Unit{
    override fun invoke(result: String) {
        handleHomeAdResult(result)
    }

    private fun handleHomeAdResult(result: String) {
        DebugLog.debug("ConfigCenter","请求应用内广告result:-------->$result")
        ConfigCenter.homeAd.postValue(GsonUtil.fromJson(result, AdvertisementBean::class.java))
    }


}
