/*
 * Shows a full-screen ViewPager2 of guide pages, with a skip label pinned top-end and an enter
 * label pinned bottom-centre. setDataList stores the list and installs an adapter that reads it.
 * The page-change callback reads the same list to show enter only on the last page. Each page's
 * background, content image and image margins (in dp) come from its GuideData. Text, background
 * and click handling for both labels are set from outside.
 */
package com.zenbefen.android.lib_hogeview.view.guideview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.guide.GuideData

/**
 * Guide pages in a pager; skip shows on every page, enter only on the last.
 */
class GuideView(context: Context) : FrameLayout(context) {
    private val pager = ViewPager2(context)
    private val skip = TextView(context)
    private val enter = TextView(context)
    /**
     * Shared by the page-change callback and the adapter, so it must be replaced only through
     * setDataList, which also rebuilds the adapter.
     */
    private var dataList: List<GuideData> = emptyList()

    init {
        // -1 is MATCH_PARENT, so the pager fills the view and the labels are drawn over it.
        addView(pager, LayoutParams(-1, -1))
        val pad = dp(12)
        skip.setPadding(pad * 2, pad, pad * 2, pad)
        skip.setTextColor(Color.WHITE)
        skip.setBackgroundColor(0x66000000)
        // -2 is WRAP_CONTENT; skip sits 4 × pad below the top and 2 × pad from the end edge.
        addView(skip, LayoutParams(-2, -2, Gravity.TOP or Gravity.END).apply { setMargins(0, pad * 4, pad * 2, 0) })
        enter.setPadding(pad * 4, pad, pad * 4, pad)
        enter.gravity = Gravity.CENTER
        enter.visibility = GONE
        addView(enter, LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = pad * 6 })
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                enter.visibility = if (position == dataList.size - 1) VISIBLE else GONE
            }
        })
    }

    fun setSkipButtonText(text: String) {
        skip.text = text
    }

    fun setEnterButtonText(text: String) {
        enter.text = text
    }

    fun setEnterButtonBackground(drawable: Drawable?) {
        enter.background = drawable
    }

    fun setSkipListener(listener: OnClickListener) {
        skip.setOnClickListener(listener)
    }

    fun setEnterListener(listener: OnClickListener) {
        enter.setOnClickListener(listener)
    }

    fun setDataList(list: List<GuideData>) {
        dataList = list
        // Set here as well as in the callback, so that a one-page list shows enter at once. With
        // an empty list, size - 1 is -1 and no position ever matches.
        enter.visibility = if (list.size == 1) VISIBLE else GONE
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val page = FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }
                // The page's single child is the ImageView, which onBindViewHolder reads back with
                // getChildAt(0).
                page.addView(ImageView(parent.context))
                return object : RecyclerView.ViewHolder(page) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val data = dataList[position]
                val page = holder.itemView as FrameLayout
                page.background = data.bgImage
                val image = page.getChildAt(0) as ImageView
                image.setImageDrawable(data.contentImage)
                // A fresh LayoutParams is made on every bind, so a recycled page never keeps the
                // previous page's margins.
                image.layoutParams = LayoutParams(-1, -1).apply {
                    setMargins(dp(data.marginLeft), dp(data.marginTop), dp(data.marginRight), dp(data.marginBottom))
                }
            }

            override fun getItemCount() = dataList.size
        }
    }

    /**
     * Converts dp to px and rounds to the nearest pixel: 12 dp at density 2.75 is 33.0 + 0.5 =
     * 33.5, which truncates to 33.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()
}
