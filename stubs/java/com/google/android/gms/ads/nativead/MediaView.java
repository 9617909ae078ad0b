// Stand-in for the Google Mobile Ads SDK's MediaView, which no registry here serves: a FrameLayout that
// shows the media content's main image (a plain ColorDrawable in this stand-in) as a placeholder.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

    private ImageView imageView;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaContent(MediaContent mediaContent) {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        imageView.setImageDrawable(mediaContent == null ? null : mediaContent.getMainImage());
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }
}
