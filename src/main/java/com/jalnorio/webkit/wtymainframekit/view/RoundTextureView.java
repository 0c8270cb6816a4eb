/*
 * A TextureView whose rounded-corner outline is rebuilt from its current size and radius each time
 * the outline is asked for; setRadius changes the radius and forces a rebuild.
 */
package com.jalnorio.webkit.wtymainframekit.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A TextureView clipped to a rounded outline.
 */
public class RoundTextureView extends TextureView {
    /**
     * The corner radius in pixels. It starts at 0, which gives square corners until setRadius is
     * called.
     */
    private int radius;

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping to the outline, the rounded outline would only shape the shadow, not
        // what is drawn.
        setClipToOutline(true);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // The provider reads radius only when the outline is rebuilt, so without invalidateOutline
        // a new radius would not show until the next layout.
        invalidateOutline();
    }
}
