/*
 * Stand-in for the Google Mobile Ads banner view, which no registry here serves. It is an empty
 * view that layouts can hold; loadAd keeps the request as the view's tag, shows no ad and reaches
 * no server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /**
     * Only the layout-inflation constructor exists. The real AdView also has a Context-only
     * constructor for building it in code.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TitleBarTest reads this tag to confirm that a screen asked for an ad.
     */
    public void loadAd(AdRequest request) {
        setTag(request);
    }
}
