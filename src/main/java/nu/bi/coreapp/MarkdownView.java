package nu.bi.coreapp;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

import nu.bi.binumarkdown.BinuMarkdown;
import nu.bi.binumarkdown.MarkdownElement;
import nu.bi.coreapp.style.MarkdownStyle;

/**
 * TextView that renders markdown into spans and loads inline images one at a time.
 */
public class MarkdownView extends TextView {
    private String markdown;

    private MarkdownStyle style;
    private Context context;

    private SpannableStringBuilder spanned;

    private ArrayList<MarkdownImageTarget> images;

    public MarkdownView(Context context) {
        super(context);
        if (isInEditMode()) return;

        this.context = context;
        images = new ArrayList<>();
        // This constructor and the three-argument one set a default style; with the two-argument
        // one (layouts) it stays null until setStyle is called.
        style = new MarkdownStyle("default");
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        this.context = context;
        images = new ArrayList<>();
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        this.context = context;
        images = new ArrayList<>();
        style = new MarkdownStyle("default");
    }

    public void setStyle(MarkdownStyle st) {
        style = st;
    }

    public void setText(String text) {
        // Drops spaces before '!' and trailing spaces or tabs at line ends before parsing.
        markdown = text.replaceAll(" +!", "!").replaceAll("[ \t]*\n", "\n");

        MarkdownElement[] elements = BinuMarkdown.parse(markdown, AppConfig.settings.baseUrl);

        // Images of an earlier text (a page reloaded into this view) are not loaded again.
        images = new ArrayList<>();
        MarkdownRenderer renderer = new MarkdownRenderer(this, style, images);
        SpannableStringBuilder span = new SpannableStringBuilder("");

        for (MarkdownElement elem : elements) {
            SpannableStringBuilder b = renderer.render(elem, elem.getType(), false);
            if (b != null)
                span.append(b);
        }

        // remove extra top padding if the text starts with an image
        if (span.length() > 0 && span.charAt(0) == '\uFFFC') {
            int left = renderer.textView.getPaddingLeft();
            int bottom = renderer.textView.getPaddingBottom();
            // Negative top padding cancels the extra line spacing above the leading image.
            int top = (int) renderer.textView.getLineSpacingExtra() * -1;

            renderer.textView.setPadding(left, top, left, bottom);
        }

        // Strips trailing newlines only; the loop stops at the first other character.
        for (int index = span.length() - 1; index >= 0; index--) {
            if (span.charAt(index) != '\n')
                break;
            span.delete(index, index + 1);
        }

        spanned = span;
        Linkify.addLinks(spanned, Linkify.EMAIL_ADDRESSES);
        super.setText(spanned, TextView.BufferType.SPANNABLE);
        // Without a movement method a tap never reaches the link spans.
        if (spanned.getSpans(0, spanned.length(), ClickableSpan.class).length > 0)
            setMovementMethod(LinkMovementMethod.getInstance());

        if (!images.isEmpty())
            images.get(0).loadInto(this, spanned, images, 0);
    }

    /** A touch that starts off the links is left to the parent, such as a list row's click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getLayout() != null && spanned != null) {
            int line = getLayout().getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
            int offset = getLayout().getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft() + getScrollX());
            if (spanned.getSpans(offset, offset, ClickableSpan.class).length == 0) return false;
        }
        return super.onTouchEvent(event);
    }

    public MarkdownStyle getStyle() {
        return style;
    }
}
