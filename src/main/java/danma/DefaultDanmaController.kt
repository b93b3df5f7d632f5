/*
 * Schedules a launch time for every item, then scrolls the items right to left on one
 * ScrollingDanmaView. configure and setDanmas both recompute the schedule. start sets the time
 * origin and begins redrawing. Each frame places every item by its elapsed time, draws the visible
 * ones on rows chosen by index, and asks for another frame while any item is pending or on screen.
 * stop blanks the view.
 */
package danma

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

/**
 * 弹幕控制器：按 showTime 或配置的间隔依次发射弹幕，在它创建的 DanmaView 上从右向左滚动。
 */
class DefaultDanmaController : DanmaController {
    private var config = DanmaConfig()
    private var danmas: List<DanmaItem> = emptyList()
    private var launchTimes = LongArray(0)
    private var startTime = 0L
    private var running = false
    private var view: ScrollingDanmaView? = null

    override fun configure(danmaConfig: DanmaConfig) {
        config = danmaConfig
        schedule()
    }

    override fun setDanmas(danmas: List<DanmaItem?>?) {
        // Null items are dropped before scheduling, so launchTimes lines up with the filtered
        // list.
        this.danmas = danmas?.filterNotNull() ?: emptyList()
        schedule()
    }

    override fun start(offsetTime: Long) {
        // offsetTime moves the timeline forward: an offset of 3000 puts the first frame 3 seconds
        // into the schedule.
        startTime = SystemClock.uptimeMillis() - offsetTime
        running = true
        view?.postInvalidateOnAnimation()
    }

    override fun stop() {
        // The invalidate redraws once, and onDraw then returns early, which leaves the view empty.
        running = false
        view?.invalidate()
    }

    // 一个控制器只驱动一个视图：新视图替换旧视图
    override fun createView(context: Context): DanmaView {
        // The old view is taken out of its parent and no longer referenced, so only the newest
        // view is drawn.
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        return ScrollingDanmaView(context).also { view = it }
    }

    // 发射时间(ms)：有 showTime 用 showTime，否则在上一条之后按间隔数组(秒)轮流取间隔
    private fun schedule() {
        val intervals = config.intervalTimeArray
        var last = 0L
        // With intervals [2, 3] and no showTime, four items launch at 0, 2000, 5000 and 7000 ms.
        // An item with showTime > 0 uses that value, and the items after it count their intervals
        // from it.
        launchTimes = LongArray(danmas.size) { i ->
            last = when {
                danmas[i].showTime > 0 -> danmas[i].showTime
                i == 0 || intervals.isEmpty() -> last
                else -> last + (intervals[(i - 1) % intervals.size] * 1000).toLong()
            }
            last
        }
    }

    private inner class ScrollingDanmaView(context: Context) : View(context), DanmaView {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun getView(): View = this

        override fun onDraw(canvas: Canvas) {
            if (!running) return
            val metrics = resources.displayMetrics
            val elapsed = SystemClock.uptimeMillis() - startTime
            // speed 以 dp/秒 计
            val pxPerMs = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.speed, metrics) / 1000f
            var moving = false
            danmas.forEachIndexed { i, item ->
                paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.fontSize, metrics)
                paint.color = item.textColor
                // Speed 100 dp/s at density 2 gives 0.2 px/ms. An item launched 1500 ms ago on a
                // 1000 px wide view is at x = 1000 − 300 = 700.
                val x = width - (elapsed - launchTimes[i]) * pxPerMs
                // An item not yet launched counts as moving, so frames keep coming until its time
                // arrives.
                if (x > width) {
                    moving = true
                } else if (x + paint.measureText(item.content) > 0) {
                    moving = true
                    val lineHeight = paint.textSize * 1.4f
                    val lines = maxOf(1, (height / lineHeight).toInt())
                    // Rows are chosen by index modulo the number of lines that fit, so items are
                    // assigned to rows by position, not by spacing.
                    canvas.drawText(item.content, x, (i % lines) * lineHeight + paint.textSize, paint)
                }
            }
            // Once every item has scrolled off, no further frame is requested until start is
            // called again.
            if (moving) postInvalidateOnAnimation()
        }
    }
}
