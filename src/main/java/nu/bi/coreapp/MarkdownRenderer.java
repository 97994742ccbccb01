package nu.bi.coreapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;

import java.util.List;

import nu.bi.binumarkdown.MarkdownElement;
import nu.bi.coreapp.style.LinkSpan;
import nu.bi.coreapp.style.MarkdownStyle;
import nu.bi.coreapp.style.RuleSpan;

/**
 * Turns parsed markdown elements into styled text: the style's tag styles, links, rules, and
 * placeholders for images, each with a MarkdownImageTarget that loads it later.
 */
public final class MarkdownRenderer {
    public final MarkdownView textView;
    private final MarkdownStyle style;
    private final List<MarkdownImageTarget> images;

    public MarkdownRenderer(MarkdownView view, MarkdownStyle style, List<MarkdownImageTarget> images) {
        this.textView = view;
        this.style = style;
        this.images = images;
    }

    /**
     * Renders an element with its children. A nested block (inside a list or a quote) ends with a
     * line break, a top-level one with an empty line and the "p" style as its base.
     */
    public SpannableStringBuilder render(MarkdownElement element, MarkdownElement.Type type, boolean nested) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        switch (type) {
            case TEXT:
                return text.append(element.text);
            case IMAGE:
                return image(element);
            case RULE:
                text.append(" ");
                MarkdownStyle.addSpan(text, new RuleSpan(AppUtil.toPixels(1), AppUtil.toPixels(8)));
                return text.append(nested ? "\n" : "\n\n");
        }

        int number = element.level;
        for (MarkdownElement child : element.children) {
            MarkdownElement.Type childType = child.getType();
            // a block inside a list item starts on its own line
            if (childType.compareTo(MarkdownElement.Type.TEXT) < 0 && text.length() > 0
                    && text.charAt(text.length() - 1) != '\n')
                text.append("\n");
            if (type == MarkdownElement.Type.LIST)
                text.append(number == 0 ? "\u2022 " : (number++) + ". ");
            text.append(render(child, childType, true));
        }

        switch (type) {
            case HEADING:
                text = styled(text, "h" + element.level);
                break;
            case CODE:
            case CODE_BLOCK:
                text = styled(text, "code");
                break;
            case EMPHASIS:
                text = styled(text, element.level == 1 ? "em" : "em" + element.level);
                break;
            case STRIKE_THROUGH:
                text = styled(text, "strike-through");
                break;
            case LINK:
                MarkdownStyle.addSpan(text, new LinkSpan(element.url));
                break;
            case QUOTE:
                MarkdownStyle.addSpan(text, new QuoteSpan());
                break;
            case LIST:
                if (nested) MarkdownStyle.addSpan(text, new LeadingMarginSpan.Standard(AppUtil.toPixels(16)));
                break;
        }
        if (!nested && type != MarkdownElement.Type.HEADING && type != MarkdownElement.Type.CODE_BLOCK)
            text = styled(text, "p");

        if (type.compareTo(MarkdownElement.Type.TEXT) < 0) {
            if (text.length() == 0 || text.charAt(text.length() - 1) != '\n')
                text.append("\n");
            if (!nested)
                text.append("\n");
        }
        return text;
    }

    /**
     * The tag's style spans under the spans already in the text, so that inner elements keep
     * their own size and colour.
     */
    private SpannableStringBuilder styled(SpannableStringBuilder text, String tag) {
        SpannableStringBuilder result = new SpannableStringBuilder(text.toString());
        if (result.length() == 0) return result;
        MarkdownStyle.addStyleSpans(result, style.styles.get(tag));
        TextUtils.copySpansFrom(text, 0, text.length(), null, result, 0);
        return result;
    }

    /**
     * A full-width grey placeholder; its MarkdownImageTarget swaps in the image once loaded.
     */
    private SpannableStringBuilder image(MarkdownElement element) {
        int width = AppConfig.settings.screenWidth - textView.getPaddingLeft() - textView.getPaddingRight();
        ColorDrawable placeholder = new ColorDrawable(Color.LTGRAY);
        placeholder.setBounds(0, 0, width, AppUtil.toPixels(48));
        ImageSpan span = new ImageSpan(placeholder);
        images.add(new MarkdownImageTarget(span, Uri.parse(element.url), width, 0));

        SpannableStringBuilder text = new SpannableStringBuilder("\uFFFC");
        MarkdownStyle.addSpan(text, span);
        return text;
    }
}
