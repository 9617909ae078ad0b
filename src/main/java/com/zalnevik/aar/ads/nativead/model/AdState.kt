/*
 * Lists the load states of a native ad: loading, loaded, failed.
 */
package com.zalnevik.aar.ads.nativead.model

enum class AdState { LOADING, LOADED, FAILED }
