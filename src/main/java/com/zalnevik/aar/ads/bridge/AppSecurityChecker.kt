/*
 * Checks the running app's package name against a fixed allow-list and reports whether it matches,
 * logging both the name and the result.
 */
package com.zalnevik.aar.ads.bridge

import android.content.Context
import android.util.Log

object AppSecurityChecker {
    private val allowedPackages = listOf(
        "com.mygame.main",
        "com.phonecase.custom.diy.maker",
        "com.cookingmaster.asmr",
        "com.housemakeover.ocd.cleaning",
        "moto.bike.driving.city.simualtor3d",
        "com.bg.bike.stunt.rides.extreme",
        "speed.run.citymonster.simulator",
        "frenzy.feast.hole.eater",
        "com.realcardriving.racingcity.masterwheels.bg",
        "carcity.racing.drift.simulator",
        "speed.electric.hero.city.simulator3d",
        "nitro.speed.driving.car.3d",
        "city.hero.adventure.simulation3d",
    )

    /**
     * Uses an exact, case-sensitive match on the package name from the given context, so any
     * package not listed word for word, including a suffixed variant, yields false.
     */
    fun isAppPackageAllowed(context: Context): Boolean {
        val currentPackage = context.packageName
        val isAllowed = allowedPackages.contains(currentPackage)
        Log.d("AppSecurityChecker", "Current package: $currentPackage, allowed: $isAllowed")
        return isAllowed
    }
}
