/*
 * Loads the native markdown library on first class use; parse hands the text and base URL to its
 * native parser.
 */
package nu.bi.binumarkdown;

public class BinuMarkdown {

  static {
    System.loadLibrary("markdown");
  }

  public native static MarkdownElement[] parseMarkdown(String markdown, String baseUrl);
  
  // Parse markdown string into elements
  public static MarkdownElement[] parse(String markdown, String baseUrl) {
    return parseMarkdown(markdown, baseUrl);
  }
}
