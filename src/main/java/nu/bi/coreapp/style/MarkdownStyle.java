/*
 * Builds the text styles for markdown rendering from rules under "md.<name>": one SpanStyle per
 * tag in TAGS, holding size, font style, family, colors and line spacing, plus view-level max
 * lines, vertical alignment and line spacing. The constructor first fills built-in defaults scaled
 * from a base size of 8. When a stylesheet is loaded, it then overrides each tag from keys such as
 * "h1.font-size". addStyleSpans turns a SpanStyle into spans over a whole SpannableStringBuilder,
 * and apply styles the MarkdownView itself.
 */
package nu.bi.coreapp.style;

import android.graphics.Color;
import android.support.v4.util.SimpleArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import nu.bi.coreapp.AppUtil;
import nu.bi.coreapp.MarkdownView;

public final class MarkdownStyle
  extends Style
{
  private static final String[] TAGS = { "h1", "h2", "h3", "h4", "h5", "h6", "p", "code", "em", "em2", "em3", "strike-through" };
  /**
   * Field initializers run after the Style constructor, so this default is built after load; its
   * size of -1 becomes 8, the base for the heading sizes below.
   */
  private SpanStyle defaultStyle = new SpanStyle();
  private int maxLines = 0;
  public SimpleArrayMap<String, MarkdownStyle.SpanStyle> styles = new SimpleArrayMap();
  private float lineSpacing = 1.0F;
  private String verticalAlign = "top";
  
  public MarkdownStyle(String name)
  {
    super("md." + name);
    this.styles.put("p", new SpanStyle());
    // Sizes are truncated by the int cast: with the base of 8, h1 is 12, h2 11, h3 10, h4 9, h5 8
    // and code 6.
    this.styles.put("h1", new SpanStyle((int)(this.defaultStyle.fontSize * 1.6F), this.fontStyles.get("bold"), null, Color.parseColor("blue"), -1));
    this.styles.put("h2", new SpanStyle((int)(this.defaultStyle.fontSize * 1.4F), this.fontStyles.get("bold")));
    this.styles.put("h3", new SpanStyle((int)(this.defaultStyle.fontSize * 1.3F), this.fontStyles.get("bold")));
    this.styles.put("h4", new SpanStyle((int)(this.defaultStyle.fontSize * 1.2F), this.fontStyles.get("bold")));
    this.styles.put("h5", new SpanStyle((int)(this.defaultStyle.fontSize * 1.1F), this.fontStyles.get("bold")));
    this.styles.put("h6", new SpanStyle(this.defaultStyle.fontSize, this.fontStyles.get("bold-italic")));
    // The code text color is this style's color, already loaded by the Style constructor.
    this.styles.put("code", new SpanStyle((int)(this.defaultStyle.fontSize * 0.8F), this.fontStyles.get("normal"), "monospace", this.textColor, Color.parseColor("lightgray")));
    this.styles.put("em", new SpanStyle(this.defaultStyle.fontSize, this.fontStyles.get("italic")));
    this.styles.put("em2", new SpanStyle(this.defaultStyle.fontSize, this.fontStyles.get("bold")));
    this.styles.put("em3", new SpanStyle(this.defaultStyle.fontSize, this.fontStyles.get("bold-italic")));
    this.styles.put("strike-through", new SpanStyle(this.defaultStyle.fontSize, this.fontStyles.get("strike-through")));
    // json is null only when no stylesheet has been parsed, so the built-in defaults stay as they
    // are.
    if (this.json == null) {
      return;
    }
    for (String tag : TAGS)
    {
      int size = getInt(tag + ".font-size", this.styles.get(tag).fontSize);
      // find the name under which the current font style is registered
      String currentStyleName = "normal";
      // Font styles are shared objects from Style.fontStyles, so an identity comparison finds the
      // key; a null or unregistered style keeps "normal".
      for (int index = 0; index < this.fontStyles.size(); index++) {
        if (this.fontStyles.valueAt(index) == this.styles.get(tag).fontStyle)
        {
          currentStyleName = this.fontStyles.keyAt(index);
          break;
        }
      }
      String styleName = getString(tag + ".font-style", currentStyleName);
      String family = getString(tag + ".font-family", this.styles.get(tag).fontFamily);
      int color = getColor(tag + ".color", this.styles.get(tag).textColor);
      int background = getColor(tag + ".background-color", this.styles.get(tag).backgroundColor);
      float spacing = getFloat(tag + ".line-space", this.styles.get(tag).lineSpacing);
      // An unknown font-style name maps to null, and addStyleSpans then adds no style span for
      // that tag. A background of -1 survives getColor's round trip through "#FFFFFF" and still
      // means none.
      this.styles.put(tag, new SpanStyle(size, this.fontStyles.get(styleName), family, color, background, spacing));
    }
    // A max-lines of 0 makes apply leave the view's line limit untouched.
    this.maxLines = getInt("max-lines", this.maxLines);
    this.verticalAlign = getString("vertical-align", this.verticalAlign);
    this.lineSpacing = getFloat("line-space", this.lineSpacing);
  }
  
  public static void addSpan(SpannableStringBuilder builder, Object span)
  {
    // EXCLUSIVE_EXCLUSIVE keeps text that is later inserted at either end outside the span.
    builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
  
  public static void addStyleSpans(SpannableStringBuilder builder, MarkdownStyle.SpanStyle spanStyle)
  {
    // The true flag makes the size read as density-independent pixels.
    addSpan(builder, new AbsoluteSizeSpan(spanStyle.fontSize, true));
    if (spanStyle.fontStyle != null) {
      // A fresh span is made each time. The stored fontStyle is only a template, and a span object
      // is attached to one place in the text; the one template that is no StyleSpan is strike-through.
      addSpan(builder, spanStyle.fontStyle instanceof StyleSpan ? new StyleSpan(((StyleSpan)spanStyle.fontStyle).getStyle()) : new StrikethroughSpan());
    }
    if (spanStyle.fontFamily != null) {
      addSpan(builder, new TypefaceSpan(spanStyle.fontFamily));
    }
    addSpan(builder, new ForegroundColorSpan(spanStyle.textColor));
    // -1, which is also opaque white, means no background span.
    if (spanStyle.backgroundColor != -1) {
      addSpan(builder, new BackgroundColorSpan(spanStyle.backgroundColor));
    }
  }
  
  public final void apply(Object target)
  {
    if ((target instanceof MarkdownView))
    {
      MarkdownView view = (MarkdownView)target;
      view.setTextColor(this.textColor);
      view.setBackgroundColor(this.backgroundColor);
      view.setPadding(AppUtil.toPixels(this.paddingLeft), AppUtil.toPixels(this.paddingTop), AppUtil.toPixels(this.paddingRight), AppUtil.toPixels(this.paddingBottom));
      // Margins are set only for RelativeLayout and LinearLayout params; under any other params
      // type they are left as they are.
      if ((view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
        ((RelativeLayout.LayoutParams)view.getLayoutParams()).setMargins(AppUtil.toPixels(this.marginLeft), AppUtil.toPixels(this.marginTop), AppUtil.toPixels(this.marginRight), AppUtil.toPixels(this.marginBottom));
      } else if ((view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
        ((LinearLayout.LayoutParams)view.getLayoutParams()).setMargins(AppUtil.toPixels(this.marginLeft), AppUtil.toPixels(this.marginTop), AppUtil.toPixels(this.marginRight), AppUtil.toPixels(this.marginBottom));
      }
      if (this.maxLines != 0) {
        view.setMaxLines(this.maxLines);
      }
      // An unknown vertical-align or text-align value has no map entry and counts as top or left.
      Integer vertical = this.verticalGravities.get(this.verticalAlign), horizontal = this.alignments.get(this.textAlign);
      view.setGravity((vertical == null ? Gravity.TOP : vertical.intValue()) | (horizontal == null ? Gravity.LEFT : horizontal.intValue()));
      view.setLineSpacing(0.0F, this.lineSpacing);
    }
  }
  
  /**
   * Holds the text attributes for one markdown tag; the class is not static, so each instance
   * needs an enclosing MarkdownStyle.
   */
  public final class SpanStyle
  {
    int backgroundColor;
    int fontSize;
    Object fontStyle;
    String fontFamily;
    float lineSpacing;
    int textColor;
    
    SpanStyle()
    {
      this(-1, Style.fontStyles.get("normal"), null, -1, -1);
      this.lineSpacing = -1.0F;
    }
    
    SpanStyle(int size, Object style)
    {
      this(size, style, null, -1, -1);
      this.lineSpacing = -1.0F;
    }
    
    SpanStyle(int size, Object style, String family, int color, int background)
    {
      // -1 means no size was given and becomes the base size of 8; any other value, including 0,
      // is kept.
      if (size == -1) {
        size = 8;
      }
      this.fontSize = size;
      this.fontStyle = style;
      this.fontFamily = family;
      this.textColor = color;
      this.backgroundColor = background;
      this.lineSpacing = -1.0F;
    }
    
    SpanStyle(int size, Object style, String family, int color, int background, float spacing)
    {
      this(size, style, family, color, background);
      this.lineSpacing = spacing;
    }
  }
}
