/*
 * Records each uncaught exception into DebugLogBuffer as an E entry tagged CRASH, with the thread
 * name and full stack trace. It then hands the exception to whichever default handler was set
 * before install ran.
 */
package com.zalnevik.aar.utils.debug

import java.io.PrintWriter
import java.io.StringWriter

object DebugCrashHandler : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun install() {
        // Saved before replacing, so the crash still reaches the earlier handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val sw = StringWriter()
        throwable.printStackTrace(PrintWriter(sw))

        DebugLogBuffer.add(
            level = "E",
            tag = "CRASH",
            message = """
                Uncaught Exception
                Thread: ${thread.name}
                $sw
            """.trimIndent()
        )

        defaultHandler?.uncaughtException(thread, throwable)
    }
}
