/*
 * Three runtime environments; DEBUG makes the host activity show a local demo ad.
 */
package com.zalnevik.aar.ads.nativead.model

enum class Environment { DEBUG, STAGING, RELEASE }
