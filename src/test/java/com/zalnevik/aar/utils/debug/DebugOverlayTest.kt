/*
 * Drives the debug log overlay against the log lines the test screen's buttons produce, then
 * checks the log buffer's size cap and the crash handler's install and hand-off rules. Each test
 * starts from an empty buffer and a reset DebugSdk. The default uncaught-exception handler is
 * swapped for a recorder in setUp and restored in tearDown, so crashes passed on are captured
 * rather than ending the test JVM.
 */
package com.zalnevik.aar.utils.debug

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.aar.R
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The debug log overlay over what the test screen logs, then the log buffer's and crash handler's rules. */
@RunWith(RobolectricTestRunner::class)
class DebugOverlayTest {

    /**
     * Read when the test instance is built, before setUp swaps it, so tearDown puts back the
     * handler that was there before this test.
     */
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Everything that reaches the recorder installed in setUp, i.e. what a later-installed handler
     * passes on.
     */
    private val passedOn = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        // A fresh DebugSdk over a handler that records what is passed on.
        DebugSdk::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e }
        // Row counts below are compared with the whole buffer, so entries left by other tests
        // would skew them.
        DebugLogBuffer.clear()
    }

    @After
    fun tearDown() = Thread.setDefaultUncaughtExceptionHandler(previousHandler)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun overlayShowsFiltersAndClearsTheLogAndKeepsALaterCrash() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_load_fullscreen_multiple)!!.performClick()
        main.findViewById<View>(R.id.btn_show_fullscreen_single)!!.performClick()
        idle()

        val overlay = Robolectric.buildActivity(DebugOverlayActivity::class.java).setup().get()
        idle()
        val list = overlay.findViewById<RecyclerView>(R.id.recyclerLogs)!!
        fun rows() = list.adapter!!.itemCount
        fun click(id: Int) = overlay.findViewById<Button>(id)!!.performClick()
        fun firstRow(): String {
            // Without a measure and layout the RecyclerView creates no child views and
            // getChildAt(0) would be null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            return (list.getChildAt(0) as TextView).text.toString()
        }
        assertEquals(DebugLogBuffer.getAll().size, rows())
        assertTrue(overlay.findViewById<Button>(R.id.btnAll)!!.isSelected)

        // For example, after btnW every row must be a W entry, and the first shown row must begin
        // with "[W/".
        for ((id, level) in listOf(R.id.btnD to "D", R.id.btnI to "I", R.id.btnW to "W", R.id.btnE to "E")) {
            click(id)
            assertTrue(overlay.findViewById<Button>(id)!!.isSelected)
            assertTrue(rows() > 0)
            assertEquals(DebugLogBuffer.getByLevels(setOf(level)).size, rows())
            assertTrue(firstRow().startsWith("[$level/"))
        }
        click(R.id.btnAll)
        assertEquals(DebugLogBuffer.getAll().size, rows())

        overlay.findViewById<EditText>(R.id.edtFilter)!!.setText("maintest")
        val matching = DebugLogBuffer.getAll().count {
            it.tag.contains("maintest", true) || it.message.contains("maintest", true)
        }
        // Requires at least one match and at least one non-match, so the filter is shown to narrow
        // the list.
        assertTrue(matching in 1 until DebugLogBuffer.getAll().size)
        assertEquals(matching, rows())

        click(R.id.btnClear)
        assertEquals(0, rows())
        assertTrue(DebugLogBuffer.getAll().isEmpty())

        val crash = IllegalStateException("boom after overlay")
        // After Clear, the crash must be the buffer's only entry; this holds only if the default
        // handler is by now one that logs to the buffer, not the bare recorder from setUp.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        val logged = DebugLogBuffer.getAll().single()
        assertEquals("E" to "CRASH", logged.level to logged.tag)
        assertTrue(logged.message.contains("boom after overlay"))
    }

    @Test
    fun bufferKeepsTheNewest4000Lines() {
        repeat(4001) { DebugLogBuffer.add("D", "T", "line $it") }
        val all = DebugLogBuffer.getAll()
        assertEquals(4000, all.size)
        assertEquals("line 1", all.first().message)
        assertEquals("line 4000", all.last().message)
    }

    @Test
    fun crashHandlerIsInstalledOnceAndPassesTheCrashOn() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        DebugSdk.init(context)
        // The second init must not install the handler again, or its previous handler would be
        // itself.
        DebugSdk.init(context)
        assertSame(DebugCrashHandler, Thread.getDefaultUncaughtExceptionHandler())

        // Installed twice, the handler would pass the crash to itself and never end.
        val crash = RuntimeException("boom")
        DebugCrashHandler.uncaughtException(Thread.currentThread(), crash)
        // The crash reaches the recorder exactly once, which shows the handler passes it to the
        // handler that was set before init.
        assertEquals(listOf<Throwable>(crash), passedOn)
        assertEquals(1, DebugLogBuffer.getAll().count { it.tag == "CRASH" })
    }
}
