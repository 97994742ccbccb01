/*
 * Styles a TabLayout from rules under "tabs.<name>": text and selected colors, background,
 * indicator color and height, padding, height, and the text size of each tab's labels. The
 * constructor sets built-in defaults and overrides them from the stylesheet when one is loaded. It
 * also clones itself into an item style reloaded from "tabs.<name>.item" and stored under "item".
 */
package nu.bi.coreapp.style;

import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nu.bi.coreapp.AppUtil;

public final class TabsStyle
  extends Style
{
  int dividerColor;
  int dividerThickness;
  int indicatorColor;
  int indicatorHeight;
  SimpleArrayMap<String, Style> items;
  int selectedColor;
  boolean visible;
  
  public TabsStyle(String name)
  {
    super("tabs." + name);
    this.selectedColor = Color.parseColor("red");
    this.visible = true;
    this.indicatorColor = Color.parseColor("green");
    this.indicatorHeight = 8;
    this.dividerColor = Color.parseColor("green");
    this.dividerThickness = 8;
    if (this.json == null) {
      return;
    }
    this.selectedColor = getColor("selected-color", this.selectedColor);
    // Only the text true, in any case, gives true; every other value gives false.
    this.visible = getString("visible", "true").equalsIgnoreCase("true");
    this.indicatorColor = getColor("indicator-color", this.indicatorColor);
    this.indicatorHeight = getInt("indicator-height", this.indicatorHeight);
    this.dividerColor = getColor("divider-color", this.dividerColor);
    this.dividerThickness = getInt("divider-thickness", this.dividerThickness);
    this.items = new SimpleArrayMap();
    try
    {
      TabsStyle itemStyle = (TabsStyle)clone();
      itemStyle.load("tabs." + name + ".item");
      this.items.put("item", itemStyle);
      return;
    }
    catch (CloneNotSupportedException e)
    {
      e.printStackTrace();
    }
  }
  
  public final void apply(Object target)
  {
    if ((target instanceof TabLayout))
    {
      TabLayout layout = (TabLayout)target;
      layout.setTabTextColors(this.textColor, this.selectedColor);
      layout.setBackgroundColor(this.backgroundColor);
      layout.setSelectedTabIndicatorColor(this.indicatorColor);
      layout.setSelectedTabIndicatorHeight(AppUtil.toPixels(this.indicatorHeight));
      layout.setPadding(AppUtil.toPixels(this.paddingLeft), AppUtil.toPixels(this.paddingTop), AppUtil.toPixels(this.paddingRight), AppUtil.toPixels(this.paddingBottom));
      if (this.height < 0) {
        layout.getLayoutParams().height = this.height;
      } else {
        layout.getLayoutParams().height = AppUtil.toPixels(this.height);
      }
      // apply the font size to the text views inside each tab
      ViewGroup tabStrip = (ViewGroup)layout.getChildAt(0);
      // Relies on the TabLayout's first child being a ViewGroup of tab views that are themselves
      // ViewGroups; only tabs present at this call are reached, so tabs added later keep their own
      // size.
      int i = 0;
      while (i < tabStrip.getChildCount())
      {
        ViewGroup tabView = (ViewGroup)tabStrip.getChildAt(i);
        int j = 0;
        while (j < tabView.getChildCount())
        {
          View child = tabView.getChildAt(j);
          // setTextSize(float) takes scaled pixels, so the base font size of 8 gives 8sp labels.
          if ((child instanceof TextView)) {
            ((TextView)child).setTextSize(this.fontSize);
          }
          j += 1;
        }
        i += 1;
      }
    }
  }
}
