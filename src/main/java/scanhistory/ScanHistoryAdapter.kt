/*
 * Lists scan records in a RecyclerView, with DiffUtil deciding which rows changed on each
 * submitted list. Each row shows the record's description and a relative time formatted from its
 * time value, plus a delete icon. Row and delete taps are forwarded to optional callbacks together
 * with the adapter, the record and the position it was bound at.
 */
package scanhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import app.common.TimeFormatter

import com.zenbefen.android.comp_scan.R
import com.zenbefen.android.lib_room.entity.ScanRecordInfo

class ScanHistoryAdapter :
    ListAdapter<ScanRecordInfo, ScanHistoryAdapter.ScanRecordViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ScanRecordInfo>() {
            // Records with equal time are treated as one row identity.
            override fun areItemsTheSame(oldItem: ScanRecordInfo, newItem: ScanRecordInfo) =
                oldItem.time == newItem.time

            // Contents match only for the same instance, so an equal but newly created record is
            // rebound.
            override fun areContentsTheSame(oldItem: ScanRecordInfo, newItem: ScanRecordInfo) =
                oldItem === newItem
        }
    }

    /** item 点击回调 */
    var onItemClicked: ((ScanHistoryAdapter, ScanRecordInfo, Int) -> Unit)? = null

    /** 删除按钮点击回调 */
    var onDeleteClicked: ((ScanHistoryAdapter, ScanRecordInfo, Int) -> Unit)? = null

    override fun onBindViewHolder(holder: ScanRecordViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // The lambdas read the callback properties at click time, so setting them after binding
        // still takes effect.
        holder.itemView.setOnClickListener {
            onItemClicked?.invoke(this, item, position)
        }
        holder.deleteView.setOnClickListener {
            onDeleteClicked?.invoke(this, item, position)
        }
    }

    /**
     * viewType is ignored: every row uses one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanRecordViewHolder {
        return ScanRecordViewHolder.create(parent)
    }

    fun setOnDeleteClickListener(onDeleteClicked: (ScanHistoryAdapter, ScanRecordInfo, Int) -> Unit) {
        this.onDeleteClicked = onDeleteClicked
    }

    fun setOnItemClickListener(onItemClicked: (ScanHistoryAdapter, ScanRecordInfo, Int) -> Unit) {
        this.onItemClicked = onItemClicked
    }

    class ScanRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val descView: TextView = itemView.findViewById(R.id.scan_history_desc)!!
        val timeView: TextView = itemView.findViewById(R.id.scan_history_time)!!
        val deleteView: ImageView = itemView.findViewById(R.id.scan_history_delete)!!

        fun bind(item: ScanRecordInfo) {
            descView.text = item.desc
            timeView.text = TimeFormatter.formatRelativeTime(item.time)
        }

        companion object Creator {
            fun create(parent: ViewGroup): ScanRecordViewHolder {
                // attachToRoot is false because RecyclerView attaches the row itself; parent only
                // supplies layout params.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_scan_records_list, parent, false)
                return ScanRecordViewHolder(view)
            }
        }
    }
}
