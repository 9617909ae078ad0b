/*
 * Keeps the intro pages and load plans built from the config and tells each screen which ads to
 * load. init must run before any other member, because both lists are lateinit and reading them
 * earlier throws.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig

object IntroFlowManager {

    lateinit var validPages:  List<EffectiveIntroPage>
        private set

    private lateinit var loadPlans: List<IntroAdLoadPlan>

    fun getLoadPlans(): List<IntroAdLoadPlan> = loadPlans

    fun init(config: AppOpenConfig) {
        validPages = IntroFlowBuilder.buildValidPages(config)

        loadPlans = IntroFlowBuilder.buildLoadPlans(config, validPages)
    }

    fun hasIntro(): Boolean =
        validPages.isNotEmpty()

    // 1️⃣ Splash cần load gì?
    fun getSplashLoadPlans(): List<IntroAdLoadPlan> {
        // Plans whose page has no ad are skipped here, but the page itself stays in validPages.
        return getLoadPlans().filter {
            it.loadTarget == IntroAdLoadTarget.SPLASH && it.page.hasAd()
        }
    }

    // 2️⃣ Language cần load gì?
    fun getLanguageLoadPlans(): List<IntroAdLoadPlan> {
        return getLoadPlans().filter {
            it.loadTarget == IntroAdLoadTarget.LANGUAGE && it.page.hasAd()
        }
    }

    /**
     * Tìm plan cần load khi đang ở trang intro có loadAtIntroIndex bằng pageIndex.
     */
    fun getIntroLoadPlanAt(pageIndex: Int): IntroAdLoadPlan? {
        // Returns the plan for the page after pageIndex. It returns null on the last page or when
        // that page has no ad. Positions are unique, so at most one plan matches.
        return getLoadPlans().firstOrNull {
            it.loadTarget == IntroAdLoadTarget.INTRO_PAGE &&
                    it.loadAtIntroIndex == pageIndex &&
                    it.page.hasAd()
        }
    }
}
