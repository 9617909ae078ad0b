/*
 * RecyclerView adapter that shows each log entry as a two-line block: a bold "[level/tag]" header,
 * then the message, both tinted by level. submit replaces the whole backing list and redraws every
 * row. The view holder rebuilds the styled text on every bind.
 */
package com.zalnevik.aar.utils.debug

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.aar.databinding.ItemLogBinding

class LogAdapter : RecyclerView.Adapter<LogAdapter.LogVH>() {

    private val items = mutableListOf<DebugLogBuffer.LogItem>()

    /**
     * Copies the entries into its own list, so later changes to the caller's list do not reach the
     * adapter. With no diffing, every row is rebound.
     */
    fun submit(list: List<DebugLogBuffer.LogItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogVH {
        val binding = ItemLogBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LogVH(binding)
    }

    override fun onBindViewHolder(holder: LogVH, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class LogVH(private val binding: ItemLogBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: DebugLogBuffer.LogItem) {
            val header = "[${item.level}/${item.tag}]"
            // Example: level E and tag CRASH give header "[E/CRASH]" of length 9. The newline sits
            // at index 9, so the message span below starts at 10, leaving the newline uncoloured.
            val full = header + "\n" + item.message

            val spannable = SpannableStringBuilder(full)
            // Header and message share this one colour, and only the header is bold.
            val color = colorForLevel(item.level)

            // 标题颜色
            spannable.setSpan(
                ForegroundColorSpan(color),
                0, header.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 加粗标题
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                0, header.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 消息使用相同颜色
            spannable.setSpan(
                ForegroundColorSpan(color),
                header.length + 1, full.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            binding.txtLog.text = spannable
        }

        /**
         * Unknown levels fall back to opaque white. toInt reinterprets the ARGB Long literal as
         * the signed Int that Android colours use.
         */
        private fun colorForLevel(level: String): Int = when (level) {
            "E" -> 0xFFFF0000.toInt()  // Red
            "W" -> 0xFFFFFF00.toInt()  // Yellow
            "D" -> 0xFFCCCCCC.toInt()  // Light Gray
            "I" -> 0xFF00FFFF.toInt()  // Cyan
            else -> 0xFFFFFFFF.toInt()
        }
    }
}
