/*
 * Gson-mapped native ad settings: ad unit ids, empty by default, and autoReload, true by default.
 */
package com.zalnevik.aar.ads.nativead.model

import com.google.gson.annotations.SerializedName

data class AndroidNAConfig(
    @SerializedName("ids") val ids: List<String> = emptyList(),
    @SerializedName("autoReload") val autoReload: Boolean = true
)
