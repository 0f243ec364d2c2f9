// Stand-in for the ad service's banner view, which is not served here. It shows a plain
// placeholder and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * The library's AdView reads its ad size and unit id from these attributes, while this stub
     * passes them only to View.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(AdRequest request) {
        // No ad service here: the placeholder stays as it is.
    }
}
