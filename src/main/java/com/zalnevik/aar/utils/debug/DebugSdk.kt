package com.zalnevik.aar.utils.debug

import android.content.Context

object DebugSdk {

    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        // Repeat calls return here, so the crash handler is installed once.
        if (initialized) return
        initialized = true
        DebugCrashHandler.install()
        DebugLogBuffer.add("I", "DebugSdk", "Debug SDK initialized")
    }
}
