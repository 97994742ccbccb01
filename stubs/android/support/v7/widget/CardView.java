// Stand-in for the support library's CardView: a FrameLayout with rounded corners and an elevation
// shadow, drawn by the framework outside the card (so compat padding and the maximum elevation need
// no room inside it, and the content padding is the frame's own). The card background colour fills
// the rounded outline the card is clipped to.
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
        // Card attributes in XML are ignored; the support library reads radius, colour and
        // elevation.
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

    public void setCardBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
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
