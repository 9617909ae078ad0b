/*
 * Turns the app-open config into the ordered list of enabled intro pages, then gives each page a
 * point at which its ad loads. buildValidPages must run first, because buildLoadPlans works on its
 * output. Pages are linked by their list positions, not by posIndex.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig

object IntroFlowBuilder {

    fun buildValidPages(
        config: AppOpenConfig
    ): List<EffectiveIntroPage> {
        // A missing intro config or a disabled scene gives no pages, and so no load plans.
        val introConfigs = config.introConfigs ?: return emptyList()

        if (!introConfigs.enableScene) return emptyList()

        // Sorting by posIndex sets the order pages are shown in, while originIndex keeps the
        // config value. For example, enabled posIndex values 4, 1, 7 end up at list positions 0,
        // 1, 2 as 1, 4, 7. A blank layoutAd becomes null, so hasAd rejects that page.
        return introConfigs.pageConfigs
            .filter { it.enablePage }
            .sortedBy { it.posIndex }
            .map { pageConfig ->
                EffectiveIntroPage(
                    originIndex = pageConfig.posIndex,
                    adUnitId = pageConfig.id,
                    layoutAd = pageConfig.layoutAd.takeIf { it.isNotBlank() },
                    layoutScene = pageConfig.layoutScene,
                    timeOut = pageConfig.timeOut
                )
            }
    }

    fun buildLoadPlans(
        config: AppOpenConfig,
        validPages : List<EffectiveIntroPage>
    ):List<IntroAdLoadPlan>{
        if (validPages.isEmpty()) return emptyList()

        // A missing language config counts as disabled.
        val languageEnabled =
            config.languageConfigs?.enableScene == true

        // Trang đầu được load sớm ở Splash/Language, các trang sau load khi đang ở trang intro trước đó
        return validPages.mapIndexed { index, page ->
            when {

                // The first page's ad loads early: on Language if that scene is on, otherwise on
                // Splash.
                index == 0 -> {
                    IntroAdLoadPlan(
                        page = page,
                        loadTarget = if (languageEnabled)
                            IntroAdLoadTarget.LANGUAGE
                        else
                            IntroAdLoadTarget.SPLASH
                    )
                }

                else -> {
                    // Each later page loads while the page before it is shown. With three pages,
                    // page 1 loads at index 0 and page 2 loads at index 1.
                    IntroAdLoadPlan(
                        page = page,
                        loadTarget = IntroAdLoadTarget.INTRO_PAGE,
                        loadAtIntroIndex = index - 1
                    )
                }
            }
        }
    }
}
