/*
 * Configures card layouts from stylesheet rules under "cards.<name>". A CardView gets the item
 * sub-style's colors, padding, margins, elevation and corner radius. Grid layout managers get the
 * column count and orientation. The constructor reads the rule, then clones itself into an item
 * style reloaded from "cards.<name>.item" and stored under "item", which apply reads for CardView
 * targets.
 */
package nu.bi.coreapp.style;

import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import nu.bi.coreapp.AppUtil;

public final class CardStyle
  extends Style
{
  int columns = 1;
  float cornerRadius = 4.0F;
  float elevation = 4.0F;
  SimpleArrayMap<String, Style> items;
  float maxElevation = 4.0F;
  /**
   * 1 and 0 match the vertical and horizontal constants of the RecyclerView layout managers; an
   * orientation value other than the two handled below keeps vertical.
   */
  int orientation = 1;
  
  public CardStyle(String name)
  {
    super("cards." + name);
    // json is null only when no stylesheet has been parsed, since getNode otherwise returns at
    // least the root; items then stays null.
    if (this.json == null) {
      return;
    }
    this.columns = getInt("columns", this.columns);
    String orientationName = getString("orientation", "vertical").toLowerCase();
    switch (orientationName)
    {
    case "vertical": 
      this.orientation = 1;
      break;
    case "horizontal": 
      this.orientation = 0;
      break;
    default: 
      break;
    }
    this.items = new SimpleArrayMap();
    try
    {
      // Object.clone gives a shallow copy, so the item style starts with this style's radius and
      // elevations and shares its items map; load then overwrites only the fields Style reads.
      CardStyle itemStyle = (CardStyle)clone();
      itemStyle.load("cards." + name + ".item");
      this.items.put("item", itemStyle);
      // These keys are read on the parent's path, e.g. "cards.news.item.corner-radius", then
      // "default.item.corner-radius", falling back to the parent's 4.0.
      itemStyle.cornerRadius = getFloat("item.corner-radius", this.cornerRadius);
      itemStyle.elevation = getFloat("item.elevation", this.elevation);
      itemStyle.maxElevation = getFloat("item.max-elevation", this.maxElevation);
      return;
    }
    catch (CloneNotSupportedException e)
    {
      e.printStackTrace();
      return;
    }
  }
  
  public final void apply(Object target)
  {
    if ((target instanceof CardView))
    {
      CardStyle itemStyle = (CardStyle)this.items.get("item");
      CardView cardView = (CardView)target;
      cardView.setCardBackgroundColor(itemStyle.backgroundColor);
      cardView.setUseCompatPadding(true);
      cardView.setContentPadding(AppUtil.toPixels(itemStyle.paddingLeft), AppUtil.toPixels(itemStyle.paddingTop), AppUtil.toPixels(itemStyle.paddingRight), AppUtil.toPixels(itemStyle.paddingBottom));
      // Elevations and radius are passed as they are, while padding and margins go through
      // AppUtil.toPixels.
      cardView.setCardElevation(itemStyle.elevation);
      cardView.setMaxCardElevation(itemStyle.maxElevation);
      cardView.setRadius(itemStyle.cornerRadius);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(AppUtil.toPixels(itemStyle.marginLeft), AppUtil.toPixels(itemStyle.marginTop), AppUtil.toPixels(itemStyle.marginRight), AppUtil.toPixels(itemStyle.marginBottom));
      cardView.setLayoutParams(params);
      return;
    }
    if ((target instanceof GridLayoutManager))
    {
      GridLayoutManager manager = (GridLayoutManager)target;
      manager.setSpanCount(this.columns);
      manager.setOrientation(this.orientation);
      return;
    }
    if ((target instanceof StaggeredGridLayoutManager))
    {
      StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager)target;
      manager.setSpanCount(this.columns);
      manager.setOrientation(this.orientation);
    }
  }
}
