package com.zalnevik.aar.utils.debug

import android.util.Log

/**
 * The library's log: each line goes to android.util.Log and to DebugLogBuffer (levels D, I, W, E),
 * so the debug overlay shows what the code logs.
 */
object Logger {

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, message: String, throwable: Throwable? = null) = write("D", tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, message: String, throwable: Throwable? = null) = write("I", tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, message: String, throwable: Throwable? = null) = write("W", tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null) = write("E", tag, message, throwable)

    private fun write(level: String, tag: String, message: String, throwable: Throwable?) {
        val text = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
        when (level) {
            "D" -> Log.d(tag, text)
            "I" -> Log.i(tag, text)
            "W" -> Log.w(tag, text)
            else -> Log.e(tag, text)
        }
        DebugLogBuffer.add(level, tag, text)
    }
}
