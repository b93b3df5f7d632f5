/*
 * Shows a list of launch ads in a ViewPager2, with the remaining seconds in the skip text, and
 * calls onAdFinishCallback once when the list ends. Callers pass the list to setLaunches before
 * initView. initView builds the adapter from that list, adds one dot per ad when there are two or
 * more, and shows the first page. Each shown page restarts the tick runnable. When the count
 * reaches zero, or the delegate reports a skip, next either moves to the following page or
 * finishes; the enter action finishes at once.
 */
package com.zenbefen.android.lib_architecture.interceptor.launcher.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.home.advert.LaunchAdDelegate
import app.indicator.DotIndicator
import app.player.VideoPlayerController
import com.zenbefen.android.lib_architecture.databinding.RecyclerItemHomeAdvertisementBinding
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_base.R

/**
 * Splash ads in a pager: each page counts down its time, skip moves on (or ends all), enter ends.
 */
class CustomSplashPagerLayout(context: Context) : FrameLayout(context) {
    /**
     * Runs at most once, guarded by finished.
     */
    var onAdFinishCallback: () -> Unit = {}
    private var launches = ArrayList<Launch>()
    private val pager = ViewPager2(context)
    private val dots = LinearLayout(context)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Seconds left on the current page; tick shows this value, then decrements it.
     */
    private var remaining = 0
    private var finished = false
    private lateinit var delegate: LaunchAdDelegate

    /**
     * Example: with time "3", the skip text shows 3, 2 and 1 at one-second steps, and the fourth
     * run finds 0 and calls next(false), so the page lasts about three seconds.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (remaining <= 0) {
                next(false)
                return
            }
            delegate.skipText.value = context.getString(R.string.hmas_skip_time_out, remaining)
            remaining--
            handler.postDelayed(this, 1000)
        }
    }

    class AdHolder(val binding: RecyclerItemHomeAdvertisementBinding) : RecyclerView.ViewHolder(binding.root)

    fun setLaunches(list: ArrayList<Launch>) {
        launches = list
    }

    fun initView(context: Context) {
        // The delegate's first action ends everything; the second moves on, or ends all ads when
        // its flag is true.
        delegate = LaunchAdDelegate(context, { finish() }, { all -> next(all) })
        pager.adapter = object : RecyclerView.Adapter<AdHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AdHolder(
                DataBindingUtil.inflate(LayoutInflater.from(context), delegate.getLayoutRes(), parent, false)
            )

            override fun onBindViewHolder(holder: AdHolder, position: Int) =
                delegate.bindItem(holder.binding, launches[position])

            override fun getItemCount() = launches.size
        }
        // The next page is bound ahead, so its video ad is there to play when the page is selected.
        pager.offscreenPageLimit = 1
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the dots' 40 bottom margin is in pixels.
        addView(pager, LayoutParams(-1, -1))
        if (launches.size > 1) {
            repeat(launches.size) { dots.addView(DotIndicator(context)) }
            addView(dots, LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = 40 })
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = showPage(position)
        })
        showPage(0)
    }

    private fun showPage(position: Int) {
        for (i in 0 until dots.childCount) {
            (dots.getChildAt(i) as DotIndicator).setIndicatorSelected(i == position)
        }
        val launch = launches[position]
        if (launch.mtype == "video") delegate.playVideoAd(launch.url) else delegate.loadAdImage(launch.url)
        // Removing the pending tick first keeps only one countdown running, even when a page is
        // shown again before its time runs out.
        handler.removeCallbacks(tick)
        // A missing time gives 5 seconds; a time that is not an integer string makes toInt throw
        // NumberFormatException.
        remaining = launch.param?.time?.toInt() ?: 5
        tick.run()
    }

    /** Skip or time out: the ad's video stops; the next ad, or the end after the last one (or at once when all is true). */
    private fun next(all: Boolean) {
        // Every skip or time-out detaches the shared video player, whether the next page or the
        // end follows.
        VideoPlayerController.getInstance().detachPlayer(context)
        // Example with three ads: a time-out on page 0 or 1 moves forward one page; on page 2, or
        // on any page when all is true, finish runs.
        if (!all && pager.currentItem < launches.size - 1) {
            pager.currentItem = pager.currentItem + 1
        } else {
            finish()
        }
    }

    private fun finish() {
        // The tick stops on every call, but the callback fires only on the first, so a skip that
        // follows a time-out does not end twice.
        handler.removeCallbacks(tick)
        if (!finished) {
            finished = true
            onAdFinishCallback()
        }
    }
}
