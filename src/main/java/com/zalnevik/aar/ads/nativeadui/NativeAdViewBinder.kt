/*
 * Fills a NativeAdView from a NativeAd. Each asset view is looked up by id and skipped when the
 * layout lacks it; otherwise it is filled, registered on the ad view and hidden when its asset is
 * empty. A backdrop image is chosen from the video, the main image, the icon or a bundled
 * drawable, and blurred through Glide. The ad itself is attached last, after every asset view is
 * set, and a log line then reports the mediation adapter. Two private helpers can blur a bitmap
 * directly, with RenderEffect on newer Android and RenderScript on older versions.
 */
package com.zalnevik.aar.ads.nativeadui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevik.aar.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import jp.wasabeef.glide.transformations.BlurTransformation

object NativeAdViewBinder {

    /**
     * Opacity given to the background in every non-failing branch; the catch path uses 1f instead.
     */
    private const val BACKGROUND_ALPHA = 0.95f

    /* ===================== PUBLIC API ===================== */

    fun bind(ad: NativeAd, adView: NativeAdView) {

        /* ===================== HEADLINE ===================== */
        adView.findViewById<TextView?>(R.id.ad_headline)?.let { v ->
            v.text = ad.headline
            adView.headlineView = v
        }

        /* ===================== BODY ===================== */
        adView.findViewById<TextView?>(R.id.ad_body)?.let { v ->
            v.text = ad.body
            adView.bodyView = v
            // The text is set before this check, so a null body just clears the view before it is
            // hidden.
            v.visibility = if (ad.body.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        /* ===================== DESCRIPTION ===================== */
        adView.findViewById<TextView?>(R.id.ad_description)?.let { v ->
            // The first of these that is neither null nor empty; the view is hidden when none is.
            val desc = listOf(ad.body, ad.store, ad.price, ad.advertiser).firstOrNull { !it.isNullOrEmpty() }
            v.text = desc
            v.visibility = if (desc.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Overwrites the bodyView set above, so when both ids exist the SDK treats this
            // description view as the body.
            adView.bodyView = v
        }

        /* ===================== CTA ===================== */
        adView.findViewById<Button?>(R.id.ad_call_to_action)?.let { btn ->
            btn.text = ad.callToAction
            adView.callToActionView = btn
            btn.visibility = if (ad.callToAction.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Clickability and focus follow visibility, so a hidden button with no call-to-action
            // text takes no input.
            btn.isClickable = btn.visibility == View.VISIBLE
            btn.isFocusable = btn.visibility == View.VISIBLE
        }

        /* ===================== APP ICON ===================== */
        adView.findViewById<ImageView?>(R.id.ad_app_icon)?.let { iconView ->
            adView.iconView = iconView
            // The icon or its drawable may be null; either case hides the view, but it stays
            // registered as iconView.
            val drawable = ad.icon?.drawable

            if (drawable != null) {
                iconView.setImageDrawable(drawable)
                iconView.visibility = View.VISIBLE
            } else {
                iconView.visibility = View.GONE
            }
        }

        /* ===================== ADVERTISER ===================== */
        adView.findViewById<TextView?>(R.id.ad_advertiser)?.let { v ->
            adView.advertiserView = v
            v.text = ad.advertiser
            v.visibility = if (ad.advertiser.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        /* ===================== AD CHOICES ===================== */
        val adChoiceContainer = adView.findViewById<View?>(R.id.ad_choices_container)
        // Only a ViewGroup can host the AdChoicesView; any other view, or a missing id giving
        // null, falls to the warning branch.
        when (adChoiceContainer) {
            is android.view.ViewGroup -> {
                try {
                    val choices = AdChoicesView(adView.context)

                    adChoiceContainer.apply {
                        // Clearing first keeps a view that is bound again from stacking a second
                        // AdChoicesView.
                        removeAllViews()
                        addView(choices)
                    }

                    // Registered only once it is in the layout, so an exception leaves
                    // adChoicesView unchanged.
                    adView.adChoicesView = choices
                } catch (e: Exception) {
                    Log.e("AdChoices", "Failed to attach AdChoicesView", e)
                }
            }

            else -> {
                Log.w("AdChoices", "ad_choices_container is not a ViewGroup \u2192 fallback ignored")
            }
        }

        /* ===================== MEDIA (VIDEO) ===================== */
        val media = adView.findViewById<MediaView?>(R.id.ad_media)
        // Assigned even when null, so a layout without ad_media also clears any earlier mediaView.
        adView.mediaView = media

        val mediaContent = ad.mediaContent
        if (mediaContent == null) {
            media?.visibility = View.GONE
        } else {
            media?.apply {
                setMediaContent(mediaContent)
                setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                // Replaces the XML layout params so the media fills its parent in both directions.
                layoutParams = FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                visibility = View.VISIBLE
            }
        }

        /* ===================== BACKGROUND BLUR ===================== */
        adView.findViewById<ImageView?>(R.id.img_background)?.let { bg ->

            // Block all touch & focus
            bg.isClickable = false
            bg.isFocusable = false
            bg.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO

            try {
                val mainImage = mediaContent?.mainImage
                val icon = ad.icon
                val iconDrawable = ad.icon?.drawable
                Log.d("NativeAdViewBinder","main image: $mainImage  || icon: $icon || drawable: $iconDrawable")

                // The first matching case sets the backdrop: video, then main image, then icon
                // drawable, then the bundled ad_png. For example, an image ad with no icon takes
                // the second branch and blurs its main image.
                when {

                    mediaContent != null && mediaContent.hasVideoContent() -> {
                        bg.setImageDrawable(null)
                        // Video gets no blurred frame; a solid black fill at BACKGROUND_ALPHA sits
                        // behind the player instead.
                        bg.setBackgroundColor(Color.BLACK)
                        bg.alpha = BACKGROUND_ALPHA
                        bg.visibility = View.VISIBLE
                    }

                    mediaContent?.mainImage != null || ad.icon?.drawable != null -> {

                        val image = mediaContent?.mainImage
                            ?: ad.icon!!.drawable!!

                        // Glide loads into bg asynchronously. BlurTransformation gets radius 25
                        // and sampling 3 here, while the fallback branch uses radius 20.
                        Glide.with(adView.context)
                            .load(image)

                            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                            .into(bg)

                        bg.alpha = BACKGROUND_ALPHA
                        bg.visibility = View.VISIBLE
                    }

                    else -> {
                        Glide.with(adView.context)
                            .load(R.drawable.ad_png)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(20, 3)))
                            .into(bg)

                        bg.alpha = BACKGROUND_ALPHA
                        bg.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown while choosing or starting the load falls back to a flat
                // background colour at full view opacity, so bg stays visible.
                bg.setImageDrawable(null)
                bg.setBackgroundColor(0x80000000.toInt())
                bg.alpha = 1f
                bg.visibility = View.VISIBLE
            }
        }

        /* ===================== MEDIA BORDER ===================== */
        adView.findViewById<FrameLayout>(R.id.media_border)?.apply {
            isClickable = false
            isFocusable = false
        }

        /* ===================== BOTTOM SECTION ===================== */
        adView.findViewById<LinearLayout>(R.id.bottom_section)?.apply {
            isClickable = true
            isFocusable = false
        }

        // Set after every asset view is registered, so the SDK links the ad to the complete set of
        // views.
        adView.nativeAd = ad
        logAdSource(ad)
    }

    /* ===================== HELPERS ===================== */

    private fun logAdSource(ad: NativeAd) {
        try {
            // responseInfo may be null, in which case src is null and is logged as such.
            val src = ad.responseInfo?.mediationAdapterClassName
            Log.d("AdViewBinder", "Ad Source: $src")
            // The match ignores case, and comparing with == true turns a null src into false.
            // Exceptions below are swallowed so that logging cannot break bind.
            if (src?.contains("facebook", true) == true) {
                Log.d("AdViewBinder", "\u26a0\ufe0f FAN ad detected")
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Shows bmp blurred in bg at the given alpha, or hides bg if any step throws.
     */
    @Suppress("unused")
    private fun setBlurredBackground(
        bg: ImageView,
        context: Context,
        bmp: Bitmap,
        alpha: Float = 0.7f
    ) {
        try {
            // From API 31, the blur is applied at draw time through RenderEffect and bmp stays
            // untouched; older versions blur the pixels through blurBitmapCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bg.setImageBitmap(bmp)
                bg.setRenderEffect(
                    RenderEffect.createBlurEffect(25f, 25f, Shader.TileMode.CLAMP)
                )
            } else {
                bg.setImageBitmap(blurBitmapCompat(context, bmp, 20f))
            }
            bg.alpha = alpha
            bg.visibility = View.VISIBLE
        } catch (_: Exception) {
            bg.visibility = View.GONE
        }
    }

    @Suppress("DEPRECATION")
    private fun blurBitmapCompat(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
        try {
            // Blurs the bitmap in place: the result is copied back into the same bitmap, which is
            // returned. If a step throws, the exception is swallowed and that bitmap is returned
            // without the copy-back.
            val rs = RenderScript.create(context)
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)

            // ScriptIntrinsicBlur accepts radii above 0 up to 25, so the 20f passed by
            // setBlurredBackground is in range.
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(radius)
            script.setInput(input)
            script.forEach(output)

            output.copyTo(bitmap)
            rs.destroy()
        } catch (_: Exception) {
        }
        return bitmap
    }
}
