/*
 * Logs the process ID each time the application is created, marking every process start in logcat.
 */
package com.zalnevik.aar

import android.app.Application
import android.util.Log

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Log.d(
            "MyApplication",
            "🔥 MyApplication onCreate() PID=" + android.os.Process.myPid()
        )
    }
}
