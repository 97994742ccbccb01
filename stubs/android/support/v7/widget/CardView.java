// Stand-in for the support library's CardView: a FrameLayout with rounded corners and an elevation
// shadow, drawn by the framework outside the card (so compat padding and the maximum elevation need
// no room inside it).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private float radius;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setUseCompatPadding(boolean useCompatPadding) {
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public void setMaxCardElevation(float elevation) {
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateOutline();
    }
}
