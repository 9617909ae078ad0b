/*
 * Shows intro pages, each with an image loaded by Glide, a row of page dots and a title. Only the
 * page at selectedIndex types its title out one character at a time, and it reports start and end
 * to the listener; every other page shows its full title at once. setSelectedIndex rebinds the old
 * and new positions, so the typing moves to the newly selected page. The typing speed comes from
 * the per-page timeout returned by getTimeoutForPage.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.aar.R
import com.zalnevik.aar.databinding.ItemIntroAdBinding
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroAdsModel
import com.bumptech.glide.Glide

/**
 * pageCount sets how many dots are drawn, separately from the list size; getTimeoutForPage returns
 * seconds for a position.
 */
class IntroAdsAdapter(
    private val animListener: IntroTextAnimListener,
    private val pageCount: Int,
    private val getTimeoutForPage: (Int) -> Int
) : RecyclerView.Adapter<IntroAdsAdapter.IntroVH>() {

    private val list = mutableListOf<IntroAdsModel>()
    /**
     * Starts at 0, so the first page types its title on its first bind.
     */
    private var selectedIndex: Int = 0

    fun submitData(newData: List<IntroAdsModel>) {
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Both positions are notified, so the old page rebinds with its full title and the new one
     * starts typing; an unchanged index notifies the same item twice.
     */
    fun setSelectedIndex(index: Int) {
        val prev = selectedIndex
        selectedIndex = index
        notifyItemChanged(prev)
        notifyItemChanged(selectedIndex)
    }

    inner class IntroVH(val binding: ItemIntroAdBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // The title typing posted by the last bind; a rebind removes it before anything else.
        private var typingTask: Runnable? = null

        fun bind(item: IntroAdsModel, position: Int) {
            val context = binding.root.context
            val fullText = context.getString(item.title)
            // Cancels typing left by this holder's previous bind so two tasks never write one
            // title; a cancelled run never calls onAnimEnd.
            binding.tvTitle.removeCallbacks(typingTask)

            Glide.with(binding.imgGuide.context)
                .load(item.image)
                .into(binding.imgGuide)

            // Dots are rebuilt on each bind, so old ones are cleared first to keep them from
            // piling up.
            binding.indicatorContainer.removeAllViews()
            for (i in 0 until pageCount) {
                val dot = ImageView(binding.root.context)
                val drawableRes =
                    if (i == position) R.drawable.ic_view_select else R.drawable.ic_view_un_select
                dot.setImageResource(drawableRes)

                val sizePx = binding.root.context.resources.getDimensionPixelSize(R.dimen.indicator_size)
                val params = LinearLayout.LayoutParams(sizePx, sizePx)
                // These margins are raw pixels, not dp.
                params.marginStart = 8
                params.marginEnd = 8
                dot.layoutParams = params

                binding.indicatorContainer.addView(dot)
            }

            // Unselected pages get no listener callbacks.
            if (position != selectedIndex) {
                binding.tvTitle.text = fullText
                return
            }

            binding.tvTitle.text = ""

            animListener.onAnimStart()
            val timeoutSeconds = getTimeoutForPage(position)
            // For example, timeout 3 gives 2100 ms, timeout 2 gives 1400 ms raised to 1500 ms, and
            // 0 or less gives 2000 ms.
            val totalDuration = if (timeoutSeconds <= 0) 2000L else (timeoutSeconds * 700L).coerceAtLeast(1500L)
            // For example, 2100 ms over 30 characters gives 70 ms per character; the length floor
            // of 1 keeps an empty title from dividing by zero, and the 15 ms floor caps the speed
            // for long titles.
            val charDelay = (totalDuration / fullText.length.coerceAtLeast(1)).coerceAtLeast(15L)

            // Types the title out one character at a time
            var index = 0
            val runnable = object : Runnable {
                override fun run() {
                    // Each run shows one more character and reposts itself; the run after the last
                    // character reports the end.
                    if (index < fullText.length) {
                        binding.tvTitle.text = fullText.substring(0, index + 1)
                        index++
                        binding.tvTitle.postDelayed(this, charDelay)
                    } else {
                        animListener.onAnimEnd()
                    }
                }
            }

            // Kept so the next bind of this holder can cancel it.
            typingTask = runnable
            binding.tvTitle.post(runnable)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroVH {
        val binding = ItemIntroAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IntroVH(binding)
    }

    /**
     * The adapter position picks the item, marks the active dot and is compared with
     * selectedIndex.
     */
    override fun onBindViewHolder(holder: IntroVH, position: Int) =
        holder.bind(list[position], position)

    override fun getItemCount(): Int = list.size
}
