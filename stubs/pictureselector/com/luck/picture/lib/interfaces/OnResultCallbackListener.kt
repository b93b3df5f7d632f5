// Stand-in for PictureSelector's result listener.
package com.luck.picture.lib.interfaces

interface OnResultCallbackListener<T> {
    fun onResult(result: ArrayList<T>?)

    fun onCancel()
}
