/*
 * Declares the hooks a home page uses to show and hide an ad snack bar, each with a default delay
 * of 250.
 */
package app.ads

import home.fragment.HomeFragment
import com.zenbefen.android.lib_architecture.model.AdvertisementBean

/**
 * 文件描述：广告弹窗介入
 */
interface AdSnackBarListener {

    fun openSnackBar(adPageData:AdvertisementBean?,delay:Long = 250L)

    fun closeSnackBar(adPageData:AdvertisementBean?,delay:Long = 250L)

    fun  bindAdListener(targetFragment:HomeFragment)
}
