/*
 * Runs an action once after a delay using an RxJava timer, subscribed on io and delivered on the
 * Android main thread by default. The subscription is stored in disposable so dispose() can cancel
 * a pending action, and completion or an error disposes it as well. A later scheduleAction on the
 * same instance replaces the stored subscription, so dispose() then cancels only the newest one.
 */
package app.common

import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class DelayedAction {
    private var disposable: Disposable? = null

    fun dispose() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    fun scheduleAction(
        action: () -> Unit,
        delay: Long,
        subscribeOn: Scheduler = Schedulers.io(),
        observeOn: Scheduler = AndroidSchedulers.mainThread()
    ) {

        Observable.timer(delay, TimeUnit.MILLISECONDS)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe(object : Observer<Long> {
                override fun onNext(tick: Long) {
                    action()
                }

                override fun onSubscribe(d: Disposable) {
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
