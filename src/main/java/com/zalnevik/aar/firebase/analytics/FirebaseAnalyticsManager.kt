/*
 * Wraps one FirebaseAnalytics instance in a singleton and turns ad lifecycle, revenue, screen and
 * language events into Firebase events with fixed parameter keys. init must run first, because
 * setUserProperty and logEvent drop their input with a warning while the stored instance is null.
 * Every typed helper except trackBgImpression reaches Firebase through logEvent. Ad helpers take
 * an AdInfo, flatten it through buildAdParams or, for load failures, buildAdParamsWithError, and
 * pair it with an event name constant. Revenue events add an AdValueInfo's amount and currency to
 * the AdInfo keys.
 */
package com.zalnevik.aar.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.zalnevik.aar.utils.debug.Logger
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

/**
 * 常用的上报参数
 */
object FirebaseAnalyticsManager {

    /** 广告展示事件 */
    const val BG_EVENT_AD_IMPRESSION = "bg_impression"

    /**
     * 广告展示事件
     */
    const val EVENT_AD_ON_DISPLAY = "evt_ad_display"

    /**
     * 广告隐藏事件
     * 广告隐藏
     */
    const val EVENT_AD_ON_HIDE = "evt_ad_hide"

    /**
     * 广告奖励获取事件
     * 奖励发放
     */
    const val EVENT_AD_ON_RECEIVED_REWARD = "evt_ad_received_reward"

    /**
     * 激励广告多次展示错误事件
     * 激励广告多次展示错误
     */
    const val EVENT_AD_ON_REWARDED_SHOW_FAIL = "evt_ad_rewarded_show_fail"

    /**
     * 广告网络全部初始化完成事件
     */
    const val EVENT_AD_CORE_INIT_MEDIATION_COMPLETED = "evt_adcore_init_mediation_completed"

    // ───────────────────────────────────────────
    // 广告生命周期事件名
    // ───────────────────────────────────────────

    // ① 广告请求
    const val EVENT_AD_ON_REQUEST      = "evt_ad_request"

    // ② 广告加载成功
    const val EVENT_AD_ON_LOADED       = "evt_ad_loaded"

    // ③ 广告加载失败
    const val EVENT_AD_ON_LOAD_FAILED  = "evt_ad_load_failed"

    // ④1) 广告即将展示
    const val EVENT_AD_ON_BEFORE_OPEN  = "evt_ad_before_open"

    // ④2) 广告关闭
    const val EVENT_AD_ON_CLOSED       = "evt_ad_closed"

    // ④3) 广告点击
    const val EVENT_AD_ON_CLICKED       = "evt_ad_clicked"

    // ───────────────────────────────────────────
    // 统一的自定义参数 KEY 常量
    // ───────────────────────────────────────────
    const val PARAM_AD_UNIT_ID        = "par_ad_unit_id"
    /**
     * These keys name Bundle entries that the helpers below fill from the matching AdInfo or
     * AdValueInfo field, for example placement into par_ad_pos.
     */
    const val PARAM_AD_FORMAT          = "par_ad_format"
    const val PARAM_AD_MEDIATION       = "par_ad_mediation"
    const val PARAM_AD_AD_SOURCE       = "par_ad_source"
    const val PARAM_AD_GROUP           = "par_ad_group"
    const val PARAM_AD_POS             = "par_ad_pos"
    const val PARAM_AD_LOAD_TIME       = "par_ad_load_time"
    const val PARAM_AD_EXTRA           = "par_ad_extra"
    const val PARAM_AD_ERROR_MESSAGE   = "par_ad_error_message"
    const val PARAM_AD_REVENUE         = "par_ad_revenue"
    const val PARAM_AD_CURRENCY_CODE   = "par_ad_currency_code"

    // ───────────────────────────────────────────
    // 数据类：用于打包广告信息
    // ───────────────────────────────────────────
    data class AdInfo(
        val adUnit: String = "",          // adUnitId
        val adType: String = "",      // AdFormat
        val network: String = "",   // AdMediation
        val networkSource: String = "",    // AdSource
        val phase: String = "",       // AdGroup
        val placement: String = "",         // AdPos
        val latencyMs: Long = 0L,              // 加载耗时
        val extra: String = ""        // 自定义扩展
    )

    // ───────────────────────────────────────────
    // 数据类：用于打包广告收益信息
    // ───────────────────────────────────────────
    data class AdValueInfo(
        val revenueMicros: Double = 0.0,  // 收益
        val currency: String = "" // 币种
    )

    /**
     * Stays null until init runs, and logEvent and setUserProperty check it on every call to
     * decide whether to send or drop.
     */
    private var analytics: FirebaseAnalytics? = null

    // ───────────────────────────────────────────
    // 初始化
    // ───────────────────────────────────────────
    fun init(context: Context) {
        // Only the first call made while the field is null creates the instance, so later init
        // calls do nothing and log nothing.
        if (analytics == null) {
            // Uses the application context so the singleton keeps no reference to whatever
            // Activity or Service was passed in.
            analytics = FirebaseAnalytics.getInstance(context.applicationContext)
            Logger.d("FirebaseAnalytics", "✅ FirebaseAnalytics ready")
        }
    }

    // ───────────────────────────────────────────
    // 通用属性上报
    // ───────────────────────────────────────────
    fun setUserProperty(key: String, value: String?) {
        // A property set before init is neither queued nor retried; it is lost and only this
        // warning is logged.
        if (analytics == null) {
            Logger.w("FirebaseAnalytics", "⚠️ FirebaseAnalytics not initialized")
            return
        }
        // The safe call is needed because analytics is a mutable property, so Kotlin cannot
        // smart-cast it to non-null after the check above.
        analytics?.setUserProperty(key, value)
        Logger.d("FirebaseAnalytics", "👤 UserProperty set: $key = $value")
    }

    // ───────────────────────────────────────────
    // 通用事件上报
    // ───────────────────────────────────────────
    fun logEvent(eventName: String, params: Bundle? = null) {
        // Events fired before init are dropped rather than buffered.
        if (analytics == null) {
            Logger.w("FirebaseAnalytics", "⚠️ FirebaseAnalytics not initialized")
            return
        }
        // params may be null, as in logEventAdCoreInitMediationCompleted, which sends the event
        // name alone.
        analytics?.logEvent(eventName, params)
        Logger.d("FirebaseAnalytics", "🔥 Event: $eventName, params=$params")
    }

    // ───────────────────────────────────────────
    // 私有：构建基础广告参数 Bundle
    // ───────────────────────────────────────────
    private fun buildAdParams(adInfo: AdInfo): Bundle {
        // Every AdInfo field is written even when it holds its default, so AdInfo() yields empty
        // strings and a load time of 0 rather than missing keys.
        return Bundle().apply {
            putString(PARAM_AD_UNIT_ID, adInfo.adUnit)
            putString(PARAM_AD_FORMAT, adInfo.adType)
            putString(PARAM_AD_MEDIATION, adInfo.network)
            putString(PARAM_AD_AD_SOURCE, adInfo.networkSource)
            putString(PARAM_AD_GROUP, adInfo.phase)
            putString(PARAM_AD_POS, adInfo.placement)
            putLong(PARAM_AD_LOAD_TIME, adInfo.latencyMs)
            putString(PARAM_AD_EXTRA, adInfo.extra)
        }
    }

    // ───────────────────────────────────────────
    // 私有：构建带错误信息的扩展参数 Bundle
    // ───────────────────────────────────────────
    private fun buildAdParamsWithError(adInfo: AdInfo, errorMessage: String): Bundle {
        // Starts from a fresh bundle on each call, so the added error key affects only this event.
        return buildAdParams(adInfo).apply {
            putString(PARAM_AD_ERROR_MESSAGE, errorMessage)
        }
    }

    // ───────────────────────────────────────────
    // 以下为常用事件上报方法
    // ───────────────────────────────────────────

    // 请求广告事件
    fun logEventAdRequest(adInfo: AdInfo) {
        logEvent(EVENT_AD_ON_REQUEST, buildAdParams(adInfo))
    }

    // 广告加载成功事件
    fun logEventAdLoaded(adInfo: AdInfo) {
        logEvent(EVENT_AD_ON_LOADED, buildAdParams(adInfo))
    }

    // 广告加载失败事件
    fun logEventAdLoadFailed(adInfo: AdInfo, errorMessage: String) {
        // This is the only lifecycle helper that adds PARAM_AD_ERROR_MESSAGE.
        logEvent(EVENT_AD_ON_LOAD_FAILED,
            buildAdParamsWithError(adInfo, errorMessage))
    }

    // 广告即将展示事件
    fun logEventAdBeforeOpen(adInfo: AdInfo) {
        logEvent(EVENT_AD_ON_BEFORE_OPEN, buildAdParams(adInfo))
    }

    // 广告关闭事件
    fun logEventAdClosed(adInfo: AdInfo) {
        logEvent(EVENT_AD_ON_CLOSED, buildAdParams(adInfo))
    }

    // 广告点击事件
    fun logEventAdClicked(adInfo: AdInfo) {
        logEvent(EVENT_AD_ON_CLICKED, buildAdParams(adInfo))
    }

    // 广告展示事件
    fun logEventAdDisplay(adInfo: AdInfo) {
        logEvent(EVENT_AD_ON_DISPLAY, buildAdParams(adInfo))
    }

    // 广告隐藏事件
    fun logEventAdHide(adInfo: AdInfo) {
        logEvent(EVENT_AD_ON_HIDE, buildAdParams(adInfo))
    }

    // 广告奖励获取事件
    fun logEventAdReceivedReward(adInfo: AdInfo) {
        logEvent(EVENT_AD_ON_RECEIVED_REWARD, buildAdParams(adInfo))
    }

    // 激励广告多次展示错误事件
    fun logEventAdRewardedShowFail(adInfo: AdInfo) {
        // Sends only the AdInfo keys, with no error text attached to this failure event.
        logEvent(EVENT_AD_ON_REWARDED_SHOW_FAIL, buildAdParams(adInfo))
    }

    // 广告网络初始化完成事件
    fun logEventAdCoreInitMediationCompleted() {
        // Uses logEvent's default null params, so this event carries no parameters.
        logEvent(EVENT_AD_CORE_INIT_MEDIATION_COMPLETED)
    }

    // 广告展示事件
    fun logEventAdImpression(adInfo: AdInfo, adValue: AdValueInfo) {
        // Builds its own bundle instead of calling buildAdParams, leaving out PARAM_AD_EXTRA and
        // adding revenue and currency.
        val params = Bundle().apply {
            putString(PARAM_AD_UNIT_ID, adInfo.adUnit)
            putString(PARAM_AD_FORMAT, adInfo.adType)
            putString(PARAM_AD_MEDIATION, adInfo.network)
            putString(PARAM_AD_AD_SOURCE, adInfo.networkSource)
            putString(PARAM_AD_GROUP, adInfo.phase)
            putString(PARAM_AD_POS, adInfo.placement)
            putLong(PARAM_AD_LOAD_TIME, adInfo.latencyMs)
            // revenueMicros is passed through without unit conversion, whereas trackBgImpression
            // divides its value by one million.
            putDouble(PARAM_AD_REVENUE, adValue.revenueMicros)
            putString(PARAM_AD_CURRENCY_CODE, adValue.currency)
        }

        // Uses Firebase's predefined ad impression event name but with the custom par_ad_ keys.
        logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params)
    }

    // 广告展示事件（bg_impression）
    fun logEventBgAdImpression(adInfo: AdInfo, adValue: AdValueInfo) {
        // Builds the same keys and values as logEventAdImpression, and only the event name
        // differs.
        val params = Bundle().apply {
            putString(PARAM_AD_UNIT_ID, adInfo.adUnit)
            putString(PARAM_AD_FORMAT, adInfo.adType)
            putString(PARAM_AD_MEDIATION, adInfo.network)
            putString(PARAM_AD_AD_SOURCE, adInfo.networkSource)
            putString(PARAM_AD_GROUP, adInfo.phase)
            putString(PARAM_AD_POS, adInfo.placement)
            putLong(PARAM_AD_LOAD_TIME, adInfo.latencyMs)
            putDouble(PARAM_AD_REVENUE, adValue.revenueMicros)
            putString(PARAM_AD_CURRENCY_CODE, adValue.currency)
        }

        // trackBgImpression sends this same event name with a different key set, so both shapes
        // can appear under bg_impression.
        logEvent(BG_EVENT_AD_IMPRESSION, params)
    }

    fun trackScene(sceneName: String) {
        // Lowercases the name and turns spaces into underscores, so "Main Menu" becomes
        // "main_menu", while hyphens and tabs pass through unchanged.
        val screenName = sceneName.lowercase().replace(' ', '_')
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            // The screen class is fixed, so every screen view reports the same class whatever
            // scene name is given.
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, "UnityPlayerActivity")
        }
        logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        // This runs after logEvent returns, so it logs even when the event was dropped because
        // init has not run.
        Logger.d("FirebaseAnalytics", "Screen tracked: $sceneName")
    }

    /**
     * Enhanced language_end event
     * @param alias Language alias for easy identification
     * @param languageCode Language code (e.g., "en", "es")
     * @param languageName Language name for human readability
     * @param hasSelected User behavior marker (whether user actively selected a language)
     * @param nextScreen Next screen name to be displayed
     */
    fun trackLanguageEnd(
        alias: String,
        languageCode: String?,
        languageName: String?,
        hasSelected: Boolean,
        nextScreen: String
    ) {
        val bundle = Bundle().apply {
            putString("alias", alias)
            // A null code or name is stored as a null entry, but the key is still present.
            putString("language_code", languageCode)
            putString("language_name", languageName)
            putBoolean("has_selected", hasSelected)
            putString("next_screen", nextScreen)
        }
        logEvent("language_end", bundle)
    }

    /**
     * @Description Log bg_impression event with all required ad attributes for Firebase analytics
     * @param adFormat Ad format
     * @param adMediation Ad mediation platform
     * @param adUnitId Ad unit ID
     * @param placement Ad placement
     * @param isShow Whether ad is shown
     * @param adValueMicros Ad value in micros
     * @param currencyCode Currency code
     */
    fun trackBgImpression(
        adFormat: String,
        adMediation: String,
        adUnitId: String,
        placement: String,
        isShow: Boolean,
        adValueMicros: Long,
        currencyCode: String
    ) {
        val bundle = Bundle().apply {
            putString("ad_format", adFormat)
            putString("ad_platform", adMediation)
            putString("ad_unit_id", adUnitId)
            putString("placement", placement)
            // Sent as the string "1" or "0", not as a Boolean.
            putString("is_show", if (isShow) "1" else "0")
            // Dividing by a Double literal avoids Long division, so 1_500_000 micros becomes 1.5
            // instead of 1.
            putDouble("value", adValueMicros / 1_000_000.0)
            putString("currency", currencyCode)
        }
        // Calls Firebase.analytics directly instead of going through logEvent, so the init check
        // and debug log do not apply here.
        Firebase.analytics.logEvent(BG_EVENT_AD_IMPRESSION, bundle)
    }
}
