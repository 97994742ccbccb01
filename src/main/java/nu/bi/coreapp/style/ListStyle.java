/*
 * Styles RecyclerView lists from rules under "list.<name>". apply gives the list its background,
 * padding and a divider decoration, gives each row ViewGroup the item sub-style's background,
 * padding and height, and sets a LinearLayoutManager's orientation. The item sub-style is a clone
 * reloaded from "list.<name>.item". DividerDecoration draws a colored bar below every visible
 * child.
 */
package nu.bi.coreapp.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import nu.bi.coreapp.AppUtil;

public final class ListStyle
  extends Style
{
  /**
   * Set by apply on each RecyclerView, so it refers to the decoration created most recently.
   */
  public ListStyle.DividerDecoration divider;
  int dividerColor;
  int dividerHeight;
  /**
   * Stays 1, since no stylesheet key sets it; it is passed both as the decoration's padding and as
   * the manager orientation, where 1 reads as vertical.
   */
  int dividerSize;
  SimpleArrayMap<String, Style> items;
  
  public ListStyle(String name)
  {
    super("list." + name);
    this.dividerColor = Color.parseColor("lightgray");
    this.dividerHeight = 1;
    this.dividerSize = 1;
    if (this.json == null) {
      return;
    }
    // Only the divider's color and height come from the stylesheet; the height is later used as
    // raw pixels.
    this.dividerColor = getColor("divider", this.dividerColor);
    this.dividerHeight = getInt("divider-height", this.dividerHeight);
    this.items = new SimpleArrayMap();
    try
    {
      ListStyle itemStyle = (ListStyle)clone();
      itemStyle.load("list." + name + ".item");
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
    // The RecyclerView check must come first, because a RecyclerView is also a ViewGroup and would
    // otherwise be styled as a row. Each call adds one more decoration to the view.
    if ((target instanceof RecyclerView))
    {
      RecyclerView recyclerView = (RecyclerView)target;
      recyclerView.setBackgroundColor(this.backgroundColor);
      recyclerView.setPadding(AppUtil.toPixels(this.paddingLeft), AppUtil.toPixels(this.paddingTop), AppUtil.toPixels(this.paddingRight), AppUtil.toPixels(this.paddingBottom));
      this.divider = new ListStyle.DividerDecoration(this.dividerSize, new ColorDrawable(this.dividerColor), this.dividerHeight);
      recyclerView.addItemDecoration(this.divider);
      return;
    }
    if ((target instanceof ViewGroup))
    {
      ListStyle itemStyle = (ListStyle)this.items.get("item");
      ViewGroup group = (ViewGroup)target;
      group.setBackgroundColor(itemStyle.backgroundColor);
      group.setPadding(AppUtil.toPixels(itemStyle.paddingLeft), AppUtil.toPixels(itemStyle.paddingTop), AppUtil.toPixels(itemStyle.paddingRight), AppUtil.toPixels(itemStyle.paddingBottom));
      if (itemStyle.height < 0)
      {
        group.getLayoutParams().height = itemStyle.height;
        return;
      }
      group.getLayoutParams().height = AppUtil.toPixels(itemStyle.height);
      return;
    }
    if ((target instanceof LinearLayoutManager)) {
      ((LinearLayoutManager)target).setOrientation(this.dividerSize);
    }
  }
  
  public static final class DividerDecoration
    extends RecyclerView.ItemDecoration
  {
    private Drawable divider;
    private int dividerHeight;
    private int dividerPadding;
    
    public DividerDecoration(int height)
    {
      this.divider = new ColorDrawable(Color.LTGRAY);
      this.dividerPadding = 1;
      this.dividerHeight = height;
    }
    
    public DividerDecoration(int padding, Drawable drawable, int height)
    {
      this.divider = drawable;
      this.dividerPadding = padding;
      this.dividerHeight = height;
    }
    
    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent)
    {
      int left = parent.getPaddingLeft();
      int width = parent.getWidth();
      int paddingRight = parent.getPaddingRight();
      int childCount = parent.getChildCount();
      int index = 0;
      // draw a divider below each visible child
      while (index < childCount)
      {
        View child = parent.getChildAt(index);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
        // Example: a child whose bottom is 100, with a bottom margin of 4 and a divider height of
        // 1, gets a bar from y 104 to 105 that spans the parent's padded width.
        int top = child.getBottom() + layoutParams.bottomMargin;
        int bottom = this.dividerHeight + top;
        this.divider.setBounds(left, top, width - paddingRight, bottom);
        this.divider.draw(canvas);
        index += 1;
      }
    }
  }
}
