package com.zalnevik.aar.utils

import android.content.Context

object ViewBindingUtil {

    /**
     * Layout resource named [name] in the app package, or [default] when the name is null, blank
     * or names no layout.
     */
    fun resolveLayout(context: Context, name: String?, default: Int): Int {
        if (name.isNullOrBlank()) return default
        val resId = context.resources.getIdentifier(name, "layout", context.packageName)
        return if (resId != 0) resId else default
    }
}
