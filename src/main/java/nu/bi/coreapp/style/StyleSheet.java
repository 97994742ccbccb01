/*
 * Parses a CSS-like stylesheet into one static JSON tree, where each rule's dotted selector
 * becomes nested objects that hold its declarations as string properties. getNode and getValue
 * read that tree by dotted path, and createStyle builds and caches one Style per "type.name" on
 * top of them. loadStylesheet or parse must run first, because until root exists, lookups and
 * createStyle return null.
 */
package nu.bi.coreapp.style;

import android.content.Context;

import binumobile.binuapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StyleSheet
{
  /**
   * Matches one "property: value" pair whose value may hold only word characters and | - # , : . ;
   * for example, "color: #FF0000;" gives color and #FF0000.
   */
  private static Pattern declarationPattern = Pattern.compile("([\\w|-]+)\\s*:\\s*([\\w|\\-|#|,|:|.]+)[;]?");
  /**
   * Never cleared, so styles created before a later parse keep their old values; an unknown type
   * is cached as null.
   */
  private static HashMap<String, Style> styleCache = new HashMap<>();
  private static Pattern keyPattern = Pattern.compile("([\\w|-]+)");
  private static Pattern pathPattern = Pattern.compile("([\\w+|.]+)");
  private static JSONObject root;
  /**
   * Group 1 is the dotted name after an optional leading dot, group 2 the space-separated names
   * that follow, group 3 the body between braces: ".list news { divider: gray }" gives list, news
   * and the declaration text.
   */
  private static Pattern rulePattern = Pattern.compile("[.]?([\\w+.]+)\\s*([\\w+\\s]+)\\s*[{]([^}]+)[}]");
  private static Pattern segmentPattern = Pattern.compile("([\\w|-]+)[.]");
  
  // the deepest match along the dotted path wins
  private static String findValue(String key, JSONObject node)
  {
    String value = null;
    if (node == null) {
      return null;
    }
    // The property is the last dotted part of the key, e.g. columns for "cards.news.columns".
    Matcher keyMatcher = keyPattern.matcher(key.trim());
    String property = null;
    while (keyMatcher.find()) {
      property = keyMatcher.group(1);
    }
    if (node.has(property)) {
      try
      {
        value = node.getString(property);
      }
      catch (JSONException e) {}
    }
    // Segments are the parts followed by a dot, so the walk visits cards and then news, letting a
    // property set on any ancestor apply to deeper paths unless it is set again further down.
    Matcher segmentMatcher = segmentPattern.matcher(key.trim());
    while (segmentMatcher.find())
    {
      String segment = segmentMatcher.group(1);
      if ((node == null) || (!node.has(segment))) {
        break;
      }
      JSONObject child;
      try
      {
        child = node.getJSONObject(segment);
      }
      catch (JSONException e)
      {
        // A segment holding a plain value is skipped, and the walk stays on the same node.
        continue;
      }
      try
      {
        if (child.has(property)) {
          value = child.getString(property);
        }
      }
      catch (JSONException e) {}
      node = child;
    }
    return value;
  }
  
  public static Style createStyle(String type, String name)
  {
    if (root == null) {
      return null;
    }
    // The cache key uses the name as given, so a fallback built with a null name is stored under
    // the requested name.
    Style style = styleCache.get(type + "." + name);
    if (style == null)
    {
      switch (type.toLowerCase())
      {
      case "md": 
        style = new MarkdownStyle(name);
        if (style.json == null) {
          style = new MarkdownStyle(null);
        }
        break;
      case "cards": 
        style = new CardStyle(name);
        if (style.json == null) {
          style = new CardStyle(null);
        }
        break;
      case "list": 
        style = new ListStyle(name);
        if (style.json == null) {
          style = new ListStyle(null);
        }
        break;
      case "tabs": 
        style = new TabsStyle(name);
        if (style.json == null) {
          style = new TabsStyle(null);
        }
        break;
      case "item": 
        style = new ItemStyle(name);
        if (style.json == null) {
          style = new ItemStyle(null);
        }
        break;
      case "webview": 
        style = new WebViewStyle(name);
        if (style.json == null) {
          style = new WebViewStyle(null);
        }
        break;
      default: 
        break;
      }
      styleCache.put(type + "." + name, style);
    }
    return style;
  }
  
  public static JSONObject getNode(String path)
  {
    if (root == null) {
      return null;
    }
    // Walks as far as the path exists and returns the deepest object reached, or the root itself
    // when the first part is missing, so the result is null only while no stylesheet is loaded.
    Matcher keyMatcher = keyPattern.matcher(path.trim());
    JSONObject node = root;
    while (keyMatcher.find())
    {
      String key = keyMatcher.group(1);
      if (node == null) {
        break;
      }
      if (!node.has(key)) {
        break;
      }
      try
      {
        node = node.getJSONObject(key);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return node;
  }
  
  public static String getValue(String key)
  {
    return findValue(key, root);
  }
  
  public static void loadStylesheet(Context context)
  {
    try (InputStream stream = context.getResources().openRawResource(R.raw.stylesheet))
    {
      byte[] buffer = new byte[stream.available()];
      stream.read(buffer);
      // Decoded with the platform's default charset.
      parse(new String(buffer).trim());
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  // turns CSS-like rules into a tree of JSON objects keyed by selector parts
  public static void parse(String text)
  {
    // Repeated calls merge into the same tree, and a later declaration replaces an earlier value
    // for the same property.
    if (root == null) {
      root = new JSONObject();
    }
    Matcher ruleMatcher = rulePattern.matcher(text.trim());
    while (ruleMatcher.find())
    {
      String selectors = ruleMatcher.group(2).trim();
      // With no names after the first group, "." lets the path loop below run once.
      if (selectors.equalsIgnoreCase("")) {
        selectors = ".";
      }
      Matcher pathMatcher = pathPattern.matcher(selectors);
      while (pathMatcher.find())
      {
        String path = ruleMatcher.group(1);
        if (pathMatcher.group(1) != ".") {
          path = path + "." + pathMatcher.group(1);
        }
        Matcher keyMatcher = keyPattern.matcher(path);
        JSONObject node = root;
        while (keyMatcher.find())
        {
          String key = keyMatcher.group(1);
          // An existing value that is not an object is logged and skipped, which leaves the walk
          // at the parent.
          if ((node != null) && (node.has(key))) {
            try
            {
              node = node.getJSONObject(key);
              continue;
            }
            catch (JSONException e)
            {
              e.printStackTrace();
              continue;
            }
          }
          try
          {
            node.put(key, new JSONObject());
            node = node.getJSONObject(key);
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        Matcher declarationMatcher = declarationPattern.matcher(ruleMatcher.group(3).trim());
        while (declarationMatcher.find())
        {
          String property = declarationMatcher.group(1);
          if (node.has(property)) {
            node.remove(property);
          }
          try
          {
            node.put(property, declarationMatcher.group(2));
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
