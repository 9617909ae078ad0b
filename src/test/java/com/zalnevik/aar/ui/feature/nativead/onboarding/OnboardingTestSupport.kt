package com.zalnevik.aar.ui.feature.nativead.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.interstitial.InterstitialAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The flow config the game would pass (src/test/resources/onboarding_flow.json), with [edit] applied.
 */
internal fun flowConfig(edit: JsonObject.() -> Unit = {}): String {
    val text = object {}.javaClass.getResource("/onboarding_flow.json")!!.readText()
    return JsonParser.parseString(text).asJsonObject.apply(edit).toString()
}

internal fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name)

/**
 * Clears the process-wide state a previous test left in the ad managers and the splash controller.
 */
internal fun resetOnboardingState() {
    FullscreenNativeAdManager.clearAll()
    InterstitialAdManager.clearAll()
    OverlayCollapseNativeAdManager.clearAll()
    SplashIntroAdController.init("", emptyList(), "", emptyList(), false)
}

/**
 * The bridge's "Intro done" log lines of this test, i.e. what was reported to the game.
 */
internal fun introDoneReports(): List<String> =
    ShadowLog.getLogsForTag("AdsActivityBridge").map { it.msg }.filter { it.startsWith("Intro done") }

/**
 * Does the Unity host's part: AdsActivityBridge.showLanguageIntroAds from a plain host activity.
 * Returns the activity it started, created and resumed.
 */
internal fun startFlowAsGame(json: String?): Activity {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    AdsActivityBridge.showLanguageIntroAds(host, "language_intro", "portrait", json)
    return startNext(host)!!
}

/**
 * Creates and resumes the activity [from] started last, or returns null when it started none.
 */
@Suppress("UNCHECKED_CAST")
internal fun startNext(from: Activity): Activity? {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: return null
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

internal fun idleMs(ms: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

internal fun View.withText(text: String): View {
    val found = ArrayList<View>()
    findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    return found.first()
}
