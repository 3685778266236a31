// Stand-in for Google Mobile Ads' AdView: ad services are not rebuilt here. Loading a request
// shows a plain banner placeholder in place of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView here, while the real AdView is a ViewGroup.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFCFD8DC);
        setTextColor(0xFF37474F);
        setText("Ad");
    }
}
