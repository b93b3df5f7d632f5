/*
 * Exposes the host-extension methods through a Binder in the same process. Stub attaches itself
 * under a fixed descriptor, so asInterface gets that same object back through queryLocalInterface.
 * A null binder, or a binder from another process, yields null.
 */
package com.zenbefen.android.lib_architecture.framework

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import com.zenbefen.android.lib_architecture.interfaces.IHooExpandMethod

/** The host-extension methods as a bound service's interface (same process). */
interface HooAidlInterface : IInterface, IHooExpandMethod {
    abstract class Stub : Binder(), HooAidlInterface {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.zenbefen.android.lib_architecture.framework.HooAidlInterface"

            fun asInterface(binder: IBinder?): HooAidlInterface? = binder?.queryLocalInterface(DESCRIPTOR) as? HooAidlInterface
        }
    }
}
