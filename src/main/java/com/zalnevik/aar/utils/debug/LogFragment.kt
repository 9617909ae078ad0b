/*
 * Shows the log buffer as a list, filtered by one level or by all levels, and by a
 * case-insensitive text match on message or tag. Each filter change calls refresh, which re-reads
 * the buffer, pushes the result to the adapter and scrolls to the newest entry. The list does not
 * follow new log entries by itself; it changes only when refresh or clear runs. The view binding
 * is valid only between onViewCreated and onDestroyView.
 */
package com.zalnevik.aar.utils.debug

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnevik.aar.R
import com.zalnevik.aar.databinding.FragmentLogBinding

class LogFragment : Fragment(R.layout.fragment_log) {

    private var _binding: FragmentLogBinding? = null
    /**
     * Throws if used outside the view lifecycle, while _binding is null.
     */
    private val binding get() = _binding!!

    private val adapter = LogAdapter()

    /**
     * Starts with all four levels, matching the All button being marked selected in onViewCreated.
     */
    private var currentFilter: Set<String> = setOf("D", "I", "W", "E")
    private var textFilter: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        _binding = FragmentLogBinding.bind(view)


        // 初始化日志列表
        binding.recyclerLogs.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerLogs.adapter = adapter

        // 初始加载日志
        refresh()
        updateFilterButtons(binding.btnAll)

        // 搜索框监听
        binding.edtFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty filter, which refresh treats as matching every
                // entry.
                textFilter = s?.toString().orEmpty()
                refresh()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Level 按钮监听
        binding.btnAll.setOnClickListener {
            currentFilter = setOf("D", "I", "W", "E")
            updateFilterButtons(binding.btnAll)
            refresh()
        }
        binding.btnD.setOnClickListener {
            currentFilter = setOf("D")
            updateFilterButtons(binding.btnD)
            refresh()
        }
        binding.btnI.setOnClickListener {
            currentFilter = setOf("I")
            updateFilterButtons(binding.btnI)
            refresh()
        }
        binding.btnW.setOnClickListener {
            currentFilter = setOf("W")
            updateFilterButtons(binding.btnW)
            refresh()
        }
        binding.btnE.setOnClickListener {
            currentFilter = setOf("E")
            updateFilterButtons(binding.btnE)
            refresh()
        }

        // 清空日志
        binding.btnClear.setOnClickListener {
            DebugLogBuffer.clear()
            // The list is emptied directly. The setText that follows also fires the watcher, which
            // runs refresh against the now-empty buffer.
            adapter.submit(emptyList())

            // ⭐ 清空 UI 搜索框
            binding.edtFilter.setText("")

            // ⭐ 清空过滤文本
            textFilter = ""

            // ⭐ 重置 level 按钮
            currentFilter = setOf("D", "I", "W", "E")
            // The level reset comes after the text reset, so it ends in the All state without
            // another refresh; the buffer is empty at this point anyway.
            updateFilterButtons(binding.btnAll)
        }
    }

    private fun refresh() {
        // Levels are filtered inside the buffer's lock, and text is filtered on the returned copy.
        // A blank filter, even just spaces, keeps every entry. Example: the text "crash" matches
        // the tag CRASH.
        val filtered = DebugLogBuffer.getByLevels(currentFilter)
            .filter { log ->
                textFilter.isBlank() ||
                        log.message.contains(textFilter, ignoreCase = true) ||
                        log.tag.contains(textFilter, ignoreCase = true)    // 也允许按 TAG 搜索
            }

        adapter.submit(filtered)

        // 自动滚动到底
        if (adapter.itemCount > 0) {
            // The last position holds the newest entry because the buffer appends in order.
            binding.recyclerLogs.scrollToPosition(adapter.itemCount - 1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the destroyed view hierarchy is not retained. The adapter field survives and
        // is reattached on the next onViewCreated.
        _binding = null
    }

    /** 将所有按钮恢复未选中，并标记当前选中 */
    private fun updateFilterButtons(selected: View) {
        // Single selection: all five buttons are cleared, then only the passed one is marked
        // selected.
        val buttons = listOf(binding.btnAll, binding.btnD, binding.btnI, binding.btnW, binding.btnE)

        // 恢复选中状态
        buttons.forEach { it.isSelected = false }

        // 标记当前选中
        selected.isSelected = true
    }
}
