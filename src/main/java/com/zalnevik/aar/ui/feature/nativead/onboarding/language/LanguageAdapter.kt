/*
 * Shows language rows in a RecyclerView, each with an optional icon, a name and a checkbox, and
 * passes the tapped row's model to onClickItemLanguage. submitData replaces the whole list, and
 * setSelectLanguage checks only the rows whose name matches. Both then redraw every row.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.language

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.aar.databinding.ItemLanguageBinding

class LanguageAdapter(
    private val activity: Activity,
    private val onClickItemLanguage: (LanguageModel) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /**
     * The list is the adapter's own, but it holds the caller's LanguageModel objects, so isCheck
     * changes made here show up in those objects too.
     */
    private val list = mutableListOf<LanguageModel>()

    inner class LanguageViewHolder(val binding: ItemLanguageBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val binding = ItemLanguageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return LanguageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val model = list[position]
        holder.binding.apply {

            // --- ICON THUẦN ---
            model.image?.let {
                imgLanguage.setImageDrawable(activity.getDrawable(it)) // sử dụng drawable local theo Id tĩnh
            }
            // --- END ICON ---

            tvTitleLanguage.text = model.languageName

            checkboxLanguage.isChecked = model.isCheck

            // The row and its checkbox pass the same bound model to the same callback, so a tap
            // anywhere on the row counts as a choice.
            root.setOnClickListener { onClickItemLanguage(model) }
            checkboxLanguage.setOnClickListener { onClickItemLanguage(model) }
        }
    }

    override fun getItemCount(): Int = list.size

    fun submitData(newData: List<LanguageModel>) {
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }

    fun setSelectLanguage(model: LanguageModel) {
        // Matching is by languageName, so two entries with the same name would both end up
        // checked.
        list.forEach { it.isCheck = (it.languageName == model.languageName) }
        notifyDataSetChanged()
    }
}
