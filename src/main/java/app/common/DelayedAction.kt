package app.common

import java.util.concurrent.TimeUnit
import lh.b_2
import mh.f_2
import mh.j_2
import mh.k_2
import nh.c_2
import zh.a_2

internal class DelayedAction {
    /**
     * Null until the subscription starts; dispose() does nothing before then.
     */
    private var disposable: c_2? = null

    fun dispose() {
        disposable?.let {
            if (!it.b()) {
                it.dispose()
            }
        }
    }

    /**
     * Delay is in milliseconds. Each call overwrites disposable, so dispose() only cancels the
     * latest schedule.
     */
    fun scheduleAction(
        action: () -> Unit,
        delay: Long,
        subscribeOn: k_2 = a_2.b(),
        observeOn: k_2 = b_2.e()
    ) {

        f_2.p(delay, TimeUnit.MILLISECONDS)
            .o(subscribeOn)
            .h(observeOn)
            .a(object : j_2<Long> {
                override fun onNext(tick: Long) {
                    action()
                }

                override fun c(d: c_2) {
                    disposable = d
                }

                override fun onError(e: Throwable) {
                    dispose()
                }

                override fun onComplete() {
                    dispose()
                }
            })

    }
}
