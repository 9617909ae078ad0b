package com.zalnevik.aar.ads.nativead.fullscreen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * FullscreenAdDisplayer
 * Puts preloaded native ads into the host activity's containers: one ad (showSingle), several at
 * once (showMultiple) or one after another (showSequence). Instance-based (one instance per alias).
 *
 * Each shown ad gets a countdown in its txt_time_count; when it ends the ad_close_button appears.
 * Closing an ad (its close button or closeFromHost) drops the shown ads from the manager's cache,
 * so the next show needs a new load; only the close button reports onFSNAClosed here. Impressions,
 * clicks, paid events and the close after the user comes back from an ad are reported by the
 * preloader's listeners.
 */
class FullscreenAdDisplayer(private val alias: String) {

    companion object {
        private const val TAG = "FullscreenAdDisplayer"

        /**
         * The countdown ticks once per interval, and its duration counts these ticks.
         */
        private const val COUNTDOWN_INTERVAL_MS = 1000L

        // Used for every ad of a sequence when no durations are given
        private const val DEFAULT_SEQUENCE_DURATION_MS = 5000L
    }

    // ==================== STATE VARIABLES ====================

    private var callback: FullscreenNativeAdCallback? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Ads currently on screen, by the container that holds them. closeFromHost and the close
     * buttons drop exactly these.
     */
    private val shownAds = mutableMapOf<ViewGroup, MutableList<NativeAdInfo>>()

    // Running countdowns, one per ad view; a finished countdown leaves the list
    private val countdowns = mutableListOf<Countdown>()
    private var isCountdownPaused = false

    // Set by markAdInteraction (click/open), cleared by consumeAdInteraction
    private var hasAdInteraction = false

    // Sequence state
    private var sequenceContainer: ViewGroup? = null
    private var sequenceAds: List<Pair<NativeAd, NativeAdInfo>> = emptyList()
    private var sequenceDurations: List<Long>? = null
    private var sequenceIndex = 0
    private var sequenceShownAtMs = 0L
    private var sequenceDueAtMs = 0L
    private var sequenceRemainingMs = 0L
    private var sequenceRunnable: Runnable? = null
    private var sequenceInflater: LayoutInflater? = null
    private var sequenceContext: Context? = null
    private var sequenceLayoutResId = 0
    private var sequenceShimmerView: View? = null
    private var sequenceChangeCallback: ((Int, Long, Int, () -> Unit) -> Unit)? = null

    fun setCallback(callback: FullscreenNativeAdCallback) {
        this.callback = callback
    }

    // ==================== PUBLIC API ====================

    /**
     * Shows one ad in container. autoCloseDuration is in seconds: the countdown shows it, then the
     * close button appears; a click on it reports closed and finishes activity.
     */
    fun showSingle(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        preloadedAd: NativeAd,
        preloadedAdModel: NativeAdInfo,
        layoutResId: Int,
        autoCloseDuration: Long,
        shimmerView: View? = null
    ): Boolean {
        Logger.d(TAG, "API CALL: showSingle | alias=$alias | adUnit=${preloadedAdModel.adUnitId} | duration=${autoCloseDuration}s")
        return showSingleInternal(
            activity, container, inflater, context, preloadedAd, preloadedAdModel,
            layoutResId, autoCloseDuration, shimmerView, false
        )
    }

    /**
     * Same as showSingle, but a tap anywhere on the ad acts as a tap on its call to action.
     */
    fun showSingleIncreaseCtr(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        preloadedAd: NativeAd,
        preloadedAdModel: NativeAdInfo,
        layoutResId: Int,
        autoCloseDuration: Long,
        shimmerView: View? = null
    ): Boolean {
        Logger.d(TAG, "API CALL: showSingleIncreaseCtr | alias=$alias | adUnit=${preloadedAdModel.adUnitId} | duration=${autoCloseDuration}s")
        return showSingleInternal(
            activity, container, inflater, context, preloadedAd, preloadedAdModel,
            layoutResId, autoCloseDuration, shimmerView, true
        )
    }

    /**
     * Shows the ads at once, the n-th ad in the n-th container; containers left without an ad are
     * hidden. showDuration is in milliseconds and counts down (in seconds) before each close
     * button appears. A close reports closed for that ad and drops every ad of this show.
     */
    fun showMultiple(
        containers: List<ViewGroup>,
        inflater: LayoutInflater,
        context: Context,
        preloadedAds: Map<String, Pair<NativeAd, NativeAdInfo>>,
        layoutResId: Int,
        showDuration: Long,
        shimmerView: View? = null
    ): Boolean {
        Logger.d(TAG, "API CALL: showMultiple | alias=$alias | ads=${preloadedAds.size} | containers=${containers.size} | duration=${showDuration}ms")
        resetTimers()

        val entries = preloadedAds.values.toList()
        val used = mutableListOf<ViewGroup>()
        containers.forEachIndexed { index, container ->
            val (nativeAd, info) = entries.getOrNull(index) ?: run {
                container.removeAllViews()
                container.visibility = View.GONE
                return@forEachIndexed
            }
            val adView = inflateAndBind(container, inflater, context, nativeAd, layoutResId) ?: return@forEachIndexed
            placeInContainer(container, adView, shimmerView)
            shownAds[container] = mutableListOf(info)
            used += container
            startCountdown(container, adView, secondsOf(showDuration)) {
                dismiss(used, info)
            }
        }

        Logger.d(TAG, "SHOW MULTIPLE DONE | shown=${used.size}")
        return used.isNotEmpty()
    }

    /**
     * Shows the ads one after another in container. showDurations holds each ad's time in
     * milliseconds, in order; an ad past its end takes the last value, and a null list gives every
     * ad DEFAULT_SEQUENCE_DURATION_MS. For each ad adChangeCallback gets (index, duration, total,
     * updateTimer); updateTimer moves on to the next ad once the current one's time has run, so a
     * call that comes early (the host cancelling its progress) is ignored and the displayer's own
     * timer moves on instead. The last ad stays until it is closed.
     */
    fun showSequence(
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        preloadedAds: List<Pair<NativeAd, NativeAdInfo>>,
        layoutResId: Int,
        showDurations: List<Long>? = null,
        shimmerView: View? = null,
        adChangeCallback: (index: Int, totalDuration: Long, totalAds: Int, updateTimer: () -> Unit) -> Unit
    ): Boolean {
        Logger.d(TAG, "API CALL: showSequence | alias=$alias | ads=${preloadedAds.size} | durations=$showDurations")
        if (preloadedAds.isEmpty()) return false
        resetTimers()

        sequenceContainer = container
        sequenceAds = preloadedAds
        sequenceDurations = showDurations
        sequenceInflater = inflater
        sequenceContext = context
        sequenceLayoutResId = layoutResId
        sequenceShimmerView = shimmerView
        sequenceChangeCallback = adChangeCallback
        shownAds[container] = mutableListOf()

        return showSequenceAt(0)
    }

    // Stops every countdown and the sequence timer; views stay as they are
    fun stopTimers() {
        Logger.d(TAG, "API CALL: stopTimers | alias=$alias")
        resetTimers()
    }

    fun pauseCountdown() {
        if (isCountdownPaused) return
        isCountdownPaused = true
        countdowns.forEach { handler.removeCallbacks(it.tick) }
        sequenceRunnable?.let { task ->
            handler.removeCallbacks(task)
            sequenceRemainingMs = maxOf(0L, sequenceDueAtMs - SystemClock.uptimeMillis())
        }
        Logger.d(TAG, "COUNTDOWN PAUSED | alias=$alias | countdowns=${countdowns.size}")
    }

    /**
     * Does nothing unless paused. Each countdown restarts with a full interval, so the part of a
     * second already elapsed before the pause is not credited.
     */
    fun resumeCountdown() {
        if (!isCountdownPaused) return
        isCountdownPaused = false
        countdowns.forEach { handler.postDelayed(it.tick, COUNTDOWN_INTERVAL_MS) }
        sequenceRunnable?.let { task ->
            sequenceDueAtMs = SystemClock.uptimeMillis() + sequenceRemainingMs
            handler.postDelayed(task, sequenceRemainingMs)
        }
        Logger.d(TAG, "COUNTDOWN RESUMED | alias=$alias | countdowns=${countdowns.size}")
    }

    fun markAdInteraction() {
        hasAdInteraction = true
    }

    // True once per marked interaction
    fun consumeAdInteraction(): Boolean {
        val had = hasAdInteraction
        hasAdInteraction = false
        return had
    }

    /**
     * Stops what this displayer runs in container and empties it, without any callback; the ads
     * stay in the manager's cache.
     */
    fun stop(container: ViewGroup) {
        Logger.d(TAG, "API CALL: stop | alias=$alias")
        stopContainer(container)
        container.removeAllViews()
        shownAds.remove(container)
    }

    /**
     * Programmatic dismiss: drops the ads shown in container from the cache, with no callback and
     * without finishing an activity. Unlike the close button it reports nothing: the host calls it
     * when the user comes back from an ad, which the preloader already reports as closed.
     */
    fun closeFromHost(container: ViewGroup) {
        Logger.d(TAG, "API CALL: closeFromHost | alias=$alias | shown=${shownAds[container]?.size ?: 0}")
        shownAds[container] ?: return
        dismissContainer(container)
    }

    // ==================== SINGLE ====================

    private fun showSingleInternal(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        nativeAd: NativeAd,
        info: NativeAdInfo,
        layoutResId: Int,
        durationSec: Long,
        shimmerView: View?,
        increaseCtr: Boolean
    ): Boolean {
        resetTimers()
        val adView = inflateAndBind(container, inflater, context, nativeAd, layoutResId) ?: return false

        if (increaseCtr) {
            // Taps outside the asset views reach the root and are passed on to the call to action
            adView.setOnClickListener {
                adView.findViewById<View?>(R.id.ad_call_to_action)?.performClick()
            }
        }

        placeInContainer(container, adView, shimmerView)
        shownAds[container] = mutableListOf(info)
        startCountdown(container, adView, durationSec.toInt()) {
            dismiss(listOf(container), info)
            activity.finish()
        }
        return true
    }

    // ==================== SEQUENCE ====================

    private fun showSequenceAt(index: Int): Boolean {
        val container = sequenceContainer ?: return false
        val inflater = sequenceInflater ?: return false
        val context = sequenceContext ?: return false
        val (nativeAd, info) = sequenceAds.getOrNull(index) ?: return false

        val adView = inflateAndBind(container, inflater, context, nativeAd, sequenceLayoutResId) ?: return false
        placeInContainer(container, adView, sequenceShimmerView)
        shownAds.getOrPut(container) { mutableListOf() }.add(info)

        // The host shows the close button after the last ad's progress; the countdown text is not used
        val closeView = adView.findViewById<View?>(R.id.ad_close_button)
        closeView?.visibility = View.GONE
        closeView?.setOnClickListener { dismiss(listOf(container), info) }
        adView.findViewById<View?>(R.id.txt_time_count)?.visibility = View.GONE

        val duration = sequenceDurationAt(index)
        sequenceIndex = index
        sequenceShownAtMs = SystemClock.uptimeMillis()
        Logger.d(TAG, "SEQUENCE SHOW | index=$index/${sequenceAds.size} | duration=${duration}ms | adUnit=${info.adUnitId}")

        if (index < sequenceAds.size - 1) {
            val task = Runnable { moveSequenceOn(index) }
            sequenceRunnable = task
            sequenceDueAtMs = sequenceShownAtMs + duration
            sequenceRemainingMs = duration
            if (!isCountdownPaused) handler.postDelayed(task, duration)
        } else {
            sequenceRunnable = null
        }

        sequenceChangeCallback?.invoke(index, duration, sequenceAds.size) {
            val elapsed = SystemClock.uptimeMillis() - sequenceShownAtMs
            if (index == sequenceIndex && !isCountdownPaused && elapsed >= duration) {
                moveSequenceOn(index)
            }
        }
        return true
    }

    private fun moveSequenceOn(index: Int) {
        // Each ad moves on once: a second call for the same index finds the sequence elsewhere
        if (sequenceRunnable == null || index != sequenceIndex) return
        sequenceRunnable?.let { handler.removeCallbacks(it) }
        sequenceRunnable = null
        showSequenceAt(index + 1)
    }

    private fun sequenceDurationAt(index: Int): Long {
        val durations = sequenceDurations
        if (durations.isNullOrEmpty()) return DEFAULT_SEQUENCE_DURATION_MS
        return durations.getOrNull(index) ?: durations.last()
    }

    private fun stopSequence() {
        sequenceRunnable?.let { handler.removeCallbacks(it) }
        sequenceRunnable = null
        sequenceContainer = null
        sequenceAds = emptyList()
        sequenceChangeCallback = null
        sequenceInflater = null
        sequenceContext = null
        sequenceShimmerView = null
    }

    // ==================== VIEWS ====================

    private fun inflateAndBind(
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        nativeAd: NativeAd,
        layoutResId: Int
    ): NativeAdView? {
        val adView = inflater.inflate(layoutResId, container, false) as? NativeAdView ?: run {
            Logger.e(TAG, "INFLATE FAILED | layout root is not a NativeAdView | resId=$layoutResId")
            return null
        }
        NativeAdViewBinderUniversal.bind(context, adView, nativeAd)
        return adView
    }

    private fun placeInContainer(container: ViewGroup, adView: View, shimmerView: View?) {
        shimmerView?.visibility = View.GONE
        container.removeAllViews()
        container.addView(adView)
        container.visibility = View.VISIBLE
    }

    // ==================== CLOSE ====================

    /**
     * Closes the ads in containers after a close button click: reports closed for the ad clicked
     * and drops all of them.
     */
    private fun dismiss(containers: List<ViewGroup>, closed: NativeAdInfo) {
        Logger.d(TAG, "CLOSE BUTTON CLICKED | alias=$alias | adUnit=${closed.adUnitId}")
        containers.forEach { dismissContainer(it) }
        callback?.onFSNAClosed(closed)
    }

    private fun dismissContainer(container: ViewGroup) {
        stopContainer(container)
        container.removeAllViews()
        shownAds.remove(container)?.forEach { info ->
            FullscreenNativeAdManager.removeAd(alias, info.adUnitId)
        }
    }

    private fun stopContainer(container: ViewGroup) {
        countdowns.filter { it.container == container }.forEach { countdown ->
            handler.removeCallbacks(countdown.tick)
            countdowns.remove(countdown)
        }
        if (sequenceContainer == container) stopSequence()
    }

    private fun resetTimers() {
        countdowns.forEach { handler.removeCallbacks(it.tick) }
        countdowns.clear()
        stopSequence()
        isCountdownPaused = false
    }

    // ==================== COUNTDOWN ====================

    // Milliseconds to whole seconds, rounded up: 4500 ms counts down from 5
    private fun secondsOf(durationMs: Long): Int = ((durationMs + COUNTDOWN_INTERVAL_MS - 1) / COUNTDOWN_INTERVAL_MS).toInt()

    /**
     * Example: seconds 3 shows "3", then "2" and "1" a second apart; after three seconds the text
     * hides and the close button appears. Zero or less shows the button at once.
     */
    private fun startCountdown(container: ViewGroup, adView: View, seconds: Int, onClose: () -> Unit) {
        val closeView = adView.findViewById<View?>(R.id.ad_close_button)
        val textView = adView.findViewById<TextView?>(R.id.txt_time_count)
        closeView?.setOnClickListener { onClose() }

        if (seconds <= 0) {
            textView?.visibility = View.GONE
            closeView?.visibility = View.VISIBLE
            return
        }

        closeView?.visibility = View.GONE
        textView?.visibility = View.VISIBLE
        textView?.text = seconds.toString()

        val countdown = Countdown(container, textView, closeView, seconds)
        countdowns += countdown
        if (!isCountdownPaused) handler.postDelayed(countdown.tick, COUNTDOWN_INTERVAL_MS)
    }

    private inner class Countdown(
        val container: ViewGroup,
        val textView: TextView?,
        val closeView: View?,
        var remaining: Int
    ) {
        val tick: Runnable = object : Runnable {
            override fun run() {
                remaining -= 1
                if (remaining > 0) {
                    textView?.text = remaining.toString()
                    handler.postDelayed(this, COUNTDOWN_INTERVAL_MS)
                } else {
                    Logger.d(TAG, "COUNTDOWN COMPLETE | alias=$alias | Showing close button")
                    textView?.visibility = View.GONE
                    closeView?.visibility = View.VISIBLE
                    countdowns.remove(this@Countdown)
                }
            }
        }
    }
}
