package app.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.common2.GsonUtil
import app.common2.ImageUtil
import app.router.PushRouter
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.databinding.SnackBarBinding
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.Launch
import home.fragment.HomeFragment

/**
 * The home ad popup: shows the first launch entry of the home ad over the home page; a tap opens
 * its link, close hides it.
 */
class AdSnackBar : AdSnackBarListener {
    private var host: HomeFragment? = null

    override fun bindAdListener(targetFragment: HomeFragment) {
        host = targetFragment
        ConfigCenter.homeAd.observe(targetFragment) { ad -> if (ad != null) openSnackBar(ad) }
    }

    override fun openSnackBar(adPageData: AdvertisementBean?, delay: Long) {
        val launch = firstLaunch(adPageData) ?: return
        val root = host?.view as? ViewGroup ?: return
        root.postDelayed({
            val binding = host?.snackBarBinding ?: DataBindingUtil.inflate<SnackBarBinding>(
                LayoutInflater.from(root.context), R.layout.snack_bar, root, false
            ).also {
                root.addView(it.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                host?.snackBarBinding = it
            }
            ImageUtil.loadPathOrUrl(root.context, launch.url, binding.image)
            binding.image.setOnClickListener {
                closeSnackBar(adPageData, 0)
                if (launch.link.isNotEmpty()) PushRouter.route(launch.link, root.context)
            }
            binding.close.setOnClickListener { closeSnackBar(adPageData, 0) }
            binding.root.visibility = View.VISIBLE
        }, delay)
    }

    override fun closeSnackBar(adPageData: AdvertisementBean?, delay: Long) {
        val root = host?.snackBarBinding?.root ?: return
        root.postDelayed({ root.visibility = View.GONE }, delay)
    }

    /** The ad's launch entry: one object or the first of a list. */
    private fun firstLaunch(ad: AdvertisementBean?): Launch? {
        val item = ad?.launch.let { if (it is List<*>) it.firstOrNull() else it } ?: return null
        return Launch(0).apply { parse(GsonUtil.toJson(item)) }
    }
}
