package app.callback

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 事件总线：每个key一个LiveData，发送方和监听方按key相遇（类型只用于调用处的泛型）。
 * LiveData保留最后一个值，新监听者会收到它。
 */
object CallbackRegistry {
    private val events = HashMap<String, Event<*>>()

    val instance get() = this

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(key: String, type: Class<T>?, sticky: Boolean = true): Event<T> =
        events.getOrPut(key) { Event<T>() } as Event<T>

    fun get(key: String) = get(key, Any::class.java)

    fun <T> getCallback(key: String, type: Class<T>?, initial: T? = null) = get(key, type)
    fun <T> callback(key: String, type: Class<T>?) = get(key, type)
    fun <T> callbackOrNull(key: String, type: Class<T>?, initial: T?) = get(key, type)
    fun <T> eventLiveData(key: String, type: Class<T>?, initial: T?) = get(key, type)
    fun <T> findEvent(key: String, type: Class<T>?, initial: T?) = get(key, type)
    fun <T> channel(key: String, type: Class<T>?) = get(key, type)
    fun stickyLiveData(key: String) = get(key, Boolean::class.java)
    fun liveData(key: String) = get(key, Int::class.java)

    @Synchronized
    fun removeCallback(key: String) {
        events.remove(key)
    }

    class Event<T> : MutableLiveData<T>() {
        /** Set at once on the main thread, posted to it from others. */
        fun post(value: T?) {
            if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
        }

        fun dispatch(value: T?) = post(value)
        fun addListener(observer: Observer<in T>) = observeForever(observer)
        fun removeListener(observer: Observer<in T>) = removeObserver(observer)
    }
}
