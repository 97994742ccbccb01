/*
 * Base for all styles: it reads the shared box, color and font properties for one dotted
 * stylesheet path through StyleSheet. Its typed getters each fall back from "<path>.<key>" to
 * "default.<key>" to a value the caller passes. The constructor calls load, which runs before
 * subclass field initializers and constructor bodies, so any subclass field set there would be
 * overwritten. Static maps turn stylesheet names into span templates and Gravity flags.
 */
package nu.bi.coreapp.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;

import org.json.JSONObject;

public abstract class Style
  implements Cloneable
{
  protected static final SimpleArrayMap<String, Integer> alignments = new SimpleArrayMap();
  /**
   * One shared instance per name; MarkdownStyle finds a name by comparing against these instances.
   */
  protected static final SimpleArrayMap<String, Object> fontStyles = new SimpleArrayMap();
  protected static final SimpleArrayMap<String, Integer> verticalGravities = new SimpleArrayMap();
  protected int backgroundColor = Color.parseColor("lightgray");
  protected String fontFamily = "sans-serif";
  protected int fontSize = 8;
  protected Object fontStyle = null;
  protected int height;
  public String imageOptions = "c_limit,q_60";
  protected JSONObject json;
  protected int marginBottom = 8;
  protected int marginLeft = 8;
  protected int marginRight = 8;
  protected int marginTop = 8;
  protected int paddingBottom = 8;
  protected int paddingLeft = 8;
  protected int paddingRight = 16;
  protected int paddingTop = 8;
  protected String path;
  protected int textColor = Color.parseColor("black");
  protected String textAlign = "left";
  protected int width;
  
  static
  {
    fontStyles.put("normal", new StyleSpan(Typeface.NORMAL));
    fontStyles.put("bold", new StyleSpan(Typeface.BOLD));
    fontStyles.put("italic", new StyleSpan(Typeface.ITALIC));
    fontStyles.put("bold-italic", new StyleSpan(Typeface.BOLD_ITALIC));
    fontStyles.put("strike-through", new StrikethroughSpan());
    alignments.put("left", Gravity.LEFT);
    alignments.put("center", Gravity.CENTER_HORIZONTAL);
    alignments.put("right", Gravity.RIGHT);
    verticalGravities.put("top", Gravity.TOP);
    verticalGravities.put("center", Gravity.CENTER);
    verticalGravities.put("center-vertical", Gravity.CENTER_VERTICAL);
    verticalGravities.put("middle", Gravity.CENTER_VERTICAL);
    verticalGravities.put("center-horizontal", Gravity.CENTER_HORIZONTAL);
    verticalGravities.put("bottom", Gravity.BOTTOM);
  }
  
  Style(String name)
  {
    load(name);
  }
  
  protected final int getColor(String key, int fallback)
  {
    try
    {
      // The fallback passes through a "#RRGGBB" string, so its alpha is lost: 0x80FF0000 comes
      // back as opaque 0xFFFF0000, while -1 comes back as -1. An unparsable value keeps the
      // fallback and is logged.
      fallback = Color.parseColor(getString(key, String.format("#%06X", 0xFFFFFF & fallback)));
    }
    catch (Exception e)
    {
      Log.e("Style", String.format("getColor: %s\n%s", key, e.toString()));
    }
    return fallback;
  }
  
  protected final float getFloat(String key, float fallback)
  {
    try
    {
      fallback = Float.parseFloat(getString(key, Float.toString(fallback)));
    }
    catch (Exception e)
    {
      Log.e("Style", String.format("getFloat: %s\n%s", key, e.toString()));
    }
    return fallback;
  }
  
  protected final int getInt(String key, int fallback)
  {
    try
    {
      // As in getColor and getFloat, a parse failure is logged and the fallback returned.
      fallback = Integer.parseInt(getString(key, Integer.toString(fallback)));
    }
    catch (Exception e)
    {
      Log.e("Style", String.format("getInt: %s\n%s", key, e.toString()));
    }
    return fallback;
  }
  
  protected final String getString(String key, String fallback)
  {
    // Example: path "cards.news" and key "item.elevation" try "cards.news.item.elevation", then
    // "default.item.elevation".
    String value = StyleSheet.getValue(this.path + "." + key);
    if (value == null) {
      value = StyleSheet.getValue("default." + key);
    }
    if (value == null) {
      value = fallback;
    }
    return value;
  }
  
  public final void load(String name)
  {
    // replaceAll takes a regular expression, so the dot matches any character; "md.default"
    // becomes "md". A null name reaches here already joined into a path ending in "null".
    this.path = name.replaceAll(".default", "");
    this.json = StyleSheet.getNode(this.path);
    this.width = getInt("width", this.width);
    this.height = getInt("height", this.height);
    this.textColor = getColor("color", this.textColor);
    this.backgroundColor = getColor("background-color", this.backgroundColor);
    this.textAlign = getString("text-align", "left");
    // The shorthand is read first and copied to all four sides, then each side may override it:
    // margin 4 with margin-left 10 gives left 10 and the rest 4. Its fallback is 8 rather than the
    // current value, so a cloned item style does not inherit its parent's margins or padding.
    this.marginBottom = getInt("margin", 8);
    this.marginTop = this.marginBottom;
    this.marginRight = this.marginBottom;
    this.marginLeft = this.marginBottom;
    this.marginLeft = getInt("margin-left", this.marginLeft);
    this.marginRight = getInt("margin-right", this.marginRight);
    this.marginTop = getInt("margin-top", this.marginTop);
    this.marginBottom = getInt("margin-bottom", this.marginBottom);
    this.paddingBottom = getInt("padding", 8);
    this.paddingTop = this.paddingBottom;
    this.paddingRight = this.paddingBottom;
    this.paddingLeft = this.paddingBottom;
    this.paddingLeft = getInt("padding-left", this.paddingLeft);
    this.paddingRight = getInt("padding-right", this.paddingRight);
    this.paddingTop = getInt("padding-top", this.paddingTop);
    this.paddingBottom = getInt("padding-bottom", this.paddingBottom);
    this.fontSize = getInt("font-size", this.fontSize);
    // An unknown font-style name leaves fontStyle null.
    this.fontStyle = fontStyles.get(getString("font-style", "normal"));
    this.fontFamily = getString("font-family", this.fontFamily);
    this.imageOptions = getString("binuImgOpt", this.imageOptions);
  }
}
