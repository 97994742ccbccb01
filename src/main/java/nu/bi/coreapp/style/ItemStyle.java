/*
 * Styles a plain item container from rules under "item.<name>", using only the shared properties
 * Style.load reads; apply sets a ViewGroup's height and background.
 */
package nu.bi.coreapp.style;

import android.view.ViewGroup;

import nu.bi.coreapp.AppUtil;

public final class ItemStyle
  extends Style
{
  public ItemStyle(String name)
  {
    super("item." + name);
    if (this.json == null) {
      return;
    }
  }
  
  public final void apply(Object target)
  {
    if ((target instanceof ViewGroup))
    {
      ViewGroup group = (ViewGroup)target;
      // negative heights are layout constants such as MATCH_PARENT or WRAP_CONTENT
      if (this.height < 0) {
        // The target must already have layout params, since they are changed in place.
        group.getLayoutParams().height = this.height;
      } else {
        group.getLayoutParams().height = AppUtil.toPixels(this.height);
      }
      group.setBackgroundColor(this.backgroundColor);
    }
  }
}
