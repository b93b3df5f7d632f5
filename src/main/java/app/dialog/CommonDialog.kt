/*
 * An AlertDialog.Builder with a content setter added.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * 通用对话框：标题、内容、确认与取消按钮
 */
object CommonDialog {
    class Builder(context: Context) : AlertDialog.Builder(context) {
        /**
         * Returning Builder keeps setContent reachable after setTitle in a call chain.
         */
        override fun setTitle(title: CharSequence?): Builder = apply { super.setTitle(title) }

        fun setContent(content: CharSequence?): Builder = apply { setMessage(content) }
    }
}
