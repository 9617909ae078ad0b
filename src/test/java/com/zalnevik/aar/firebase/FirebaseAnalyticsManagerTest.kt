/*
 * Checks that each FirebaseAnalyticsManager tracking call produces one logEvent line under the
 * FirebaseAnalytics log tag, in call order, with the expected event name and parameter fragments.
 * An activity is started first because starting a BaseActivity initialises analytics. The log is
 * then cleared so lines from that start don't shift the comparison. Each expected entry pairs an
 * event name with substrings its logged line must contain.
 */
package com.zalnevik.aar.firebase

import android.content.Intent
import com.zalnevik.aar.ads.nativead.fullscreen.ui.singletransparent.SingleTransparentNativeAdFullScreenActivity
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager.AdInfo
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager.AdValueInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Analytics events, after a BaseActivity has started, reach the analytics log with their parameters. */
@RunWith(RobolectricTestRunner::class)
class FirebaseAnalyticsManagerTest {

    @Test
    fun eachAnalyticsCallLogsItsEventWithItsParameters() {
        // Any BaseActivity inits analytics; this one finishes at once for an alias with no config.
        val intent = Intent(RuntimeEnvironment.getApplication(), SingleTransparentNativeAdFullScreenActivity::class.java)
            .putExtra("alias", "no_config")
        Robolectric.buildActivity(SingleTransparentNativeAdFullScreenActivity::class.java, intent).setup()
        // Removes the log lines from the activity start, so the list below holds only the events
        // this test fires.
        ShadowLog.clear()

        // latencyMs 120 is expected back as par_ad_load_time=120 on the request event.
        val ad = AdInfo(adUnit = "ca-app-pub-1/2", adType = "native", placement = "splash", latencyMs = 120L)
        // revenueMicros 1.5 is expected back unchanged as par_ad_revenue=1.5 on the impression
        // event.
        val value = AdValueInfo(revenueMicros = 1.5, currency = "USD")
        // "Main Menu" is expected as main_menu, lower-cased with the space turned into an
        // underscore, under screen_view.
        FirebaseAnalyticsManager.trackScene("Main Menu")
        FirebaseAnalyticsManager.trackLanguageEnd("intro", "en", "English", true, "intro")
        FirebaseAnalyticsManager.logEventAdRequest(ad)
        FirebaseAnalyticsManager.logEventAdLoaded(ad)
        FirebaseAnalyticsManager.logEventAdLoadFailed(ad, "no fill")
        FirebaseAnalyticsManager.logEventAdBeforeOpen(ad)
        FirebaseAnalyticsManager.logEventAdDisplay(ad)
        FirebaseAnalyticsManager.logEventAdClicked(ad)
        FirebaseAnalyticsManager.logEventAdHide(ad)
        FirebaseAnalyticsManager.logEventAdClosed(ad)
        FirebaseAnalyticsManager.logEventAdImpression(ad, value)
        // 1_500_000 micros is expected as value=1.5, divided by a million, and the true flag as
        // is_show=1.
        FirebaseAnalyticsManager.trackBgImpression("native", "admob", "ca-app-pub-1/2", "splash", true, 1_500_000L, "USD")

        // Keeps only lines starting with "logEvent "; the second space-separated word of each is
        // the event name.
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("logEvent ") }
        val expected = listOf(
            "screen_view" to listOf("screen_name=main_menu", "screen_class=UnityPlayerActivity"),
            "language_end" to listOf("language_code=en", "language_name=English", "has_selected=true", "next_screen=intro"),
            "evt_ad_request" to listOf("par_ad_unit_id=ca-app-pub-1/2", "par_ad_pos=splash", "par_ad_load_time=120"),
            "evt_ad_loaded" to listOf("par_ad_format=native"),
            "evt_ad_load_failed" to listOf("par_ad_error_message=no fill"),
            "evt_ad_before_open" to listOf("par_ad_unit_id=ca-app-pub-1/2"),
            "evt_ad_display" to listOf("par_ad_unit_id=ca-app-pub-1/2"),
            "evt_ad_clicked" to listOf("par_ad_unit_id=ca-app-pub-1/2"),
            "evt_ad_hide" to listOf("par_ad_unit_id=ca-app-pub-1/2"),
            "evt_ad_closed" to listOf("par_ad_unit_id=ca-app-pub-1/2"),
            "ad_impression" to listOf("par_ad_revenue=1.5", "par_ad_currency_code=USD"),
            "bg_impression" to listOf("ad_unit_id=ca-app-pub-1/2", "is_show=1", "value=1.5", "currency=USD")
        )
        // Names must match in count and order, so an extra, missing or reordered event fails here
        // before any parameter is checked.
        assertEquals(expected.map { it.first }, events.map { it.split(' ')[1] })
        // zip pairs each expected event with the line at the same position. Parameters are matched
        // as substrings, so their order within a line and any extra parameters don't matter.
        expected.zip(events).forEach { (event, line) ->
            event.second.forEach { param -> assertTrue("$param missing in $line", param in line) }
        }
    }
}
