package nu.bi.coreapp.style;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import java.io.StringReader;
import java.util.HashMap;

import nu.bi.coreapp.AppConfig;
import nu.bi.coreapp.MarkdownView;
import nu.bi.coreapp.nodes.Article;
import nu.bi.coreapp.nodes.ContentCard;
import nu.bi.coreapp.nodes.ListNode;
import nu.bi.coreapp.nodes.MarkdownNode;
import nu.bi.coreapp.nodes.TabsNode;
import nu.bi.coreapp.nodes.WebviewNode;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.XmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StyleSheetTest {

    /** The stylesheet is kept for the process: start from none, whatever class ran before. */
    @Before
    public void noStylesheet() {
        // Both statics are cleared; otherwise the cache could hand back styles built from an
        // earlier sheet.
        ReflectionHelpers.setStaticField(StyleSheet.class, "root", null);
        ReflectionHelpers.setStaticField(StyleSheet.class, "styleCache", new HashMap<String, Style>());
    }

    private static Article page(String doc) throws Exception {
        return new Article((Element) new XmlParser().parse(new StringReader(doc)), "https://example.com/");
    }

    @Test
    public void stylesheetGivesTheStylesPagesName() throws Exception {
        StyleSheet.parse(".default { color: black; font-size: 14; padding: 8; }\n"
                + ".md.h1 { font-size: 22; }\n"
                + ".md.sheet h1 { font-size: 28; color: red; }\n"
                + ".list { background-color: white; divider-height: 3; }\n"
                + ".list sheetnews { background-color: #EEEEEE; }\n"
                + ".list.sheetnews item { background-color: #FFFFFF; padding: 4; }\n"
                + ".cards sheetpromo { columns: 2; orientation: horizontal; }\n"
                + ".cards.sheetpromo.item { corner-radius: 8; }\n"
                + ".tabs sheettabs { selected-color: black; indicator-height: 3; }\n"
                + ".item sheetrow { height: 96; background-color: blue; }\n");

        Article doc = page("<doc><list style=\"sheetnews\"><item style=\"sheetrow\"><md>x</md></item></list>"
                + "<md style=\"sheet\">a</md><md>b</md><cards style=\"sheetpromo\"/><cards style=\"nosuchstyle\"/></doc>");
        // The named rule sets the background, while divider-height 3 comes from the plain .list
        // rule.
        ListStyle list = ((ListNode) doc.children.get(0)).getStyle();
        assertEquals(Color.parseColor("#EEEEEE"), list.backgroundColor);
        assertEquals(3, list.dividerHeight);
        // Item padding 4 comes from ".list.sheetnews item", which applies only inside the
        // sheetnews list.
        assertEquals(4, list.items.get("item").paddingTop);
        // The item's own style attribute picks the ".item sheetrow" rule, independent of the
        // list's style.
        ItemStyle row = ((ListNode) doc.children.get(0)).items.get(0).style;
        assertEquals(96, row.height);
        assertEquals(Color.BLUE, row.backgroundColor);
        // The md with style "sheet" gets 28 from ".md.sheet h1", and the unnamed md keeps 22 from
        // ".md.h1".
        assertEquals(28, ((MarkdownNode) doc.children.get(1)).getStyle().styles.get("h1").fontSize);
        assertEquals(Color.RED, ((MarkdownNode) doc.children.get(1)).getStyle().styles.get("h1").textColor);
        assertEquals(22, ((MarkdownNode) doc.children.get(2)).getStyle().styles.get("h1").fontSize);
        SpannableStringBuilder struck = new SpannableStringBuilder("gone");
        // The sheet defines no strike-through, yet the style exists and adds a span, so it comes
        // from built-in defaults.
        MarkdownStyle.addStyleSpans(struck, ((MarkdownNode) doc.children.get(2)).getStyle().styles.get("strike-through"));
        assertEquals(1, struck.getSpans(0, 4, StrikethroughSpan.class).length);
        CardStyle cards = ((ContentCard) doc.children.get(3)).getStyle();
        assertEquals(2, cards.columns);
        // "horizontal" is stored as orientation 0.
        assertEquals(0, cards.orientation);
        assertEquals(8f, ((CardStyle) cards.items.get("item")).cornerRadius, 0f);
        // An unknown style name falls back to one column and font-size 14 from .default.
        CardStyle unknown = ((ContentCard) doc.children.get(4)).getStyle();
        assertEquals(1, unknown.columns);
        assertEquals(14, unknown.fontSize);

        TabsStyle tabs = ((TabsNode) page("<doc><tabs style=\"sheettabs\"><menuitem href=\"a.xml\">A</menuitem>"
                + "</tabs></doc>").children.get(0)).style;
        assertEquals(Color.BLACK, tabs.selectedColor);
        assertEquals(3, tabs.indicatorHeight);
        ListStyle plain = ((ListNode) page("<doc><list/></doc>").children.get(0)).getStyle();
        assertEquals(Color.WHITE, plain.backgroundColor);
    }

    @Test
    public void webviewStyleDisablesJavascriptOnlyWhenAsked() throws Exception {
        StyleSheet.parse(".webview sheetweb { internal-only: 1; }\n.webview sheetnojs { disable-js: 1; }\n");
        // internal-only alone leaves disableJs at 0; only disable-js sets it.
        assertEquals(0, ((WebviewNode) page("<doc><webview style=\"sheetweb\"/></doc>").children.get(0)).style.disableJs);
        assertEquals(1, ((WebviewNode) page("<doc><webview style=\"sheetnojs\"/></doc>").children.get(0)).style.disableJs);
    }

    @Test
    public void markdownShowsCodeAndTakesUnknownAlignments() throws Exception {
        AppConfig.settings = ReflectionHelpers.callConstructor(AppConfig.Settings.class,
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        MarkdownView view = new MarkdownView(RuntimeEnvironment.getApplication());
        view.setText("Run `ls` now");
        for (ForegroundColorSpan span : ((Spanned) view.getText()).getSpans(4, 6, ForegroundColorSpan.class))
            assertEquals(255, Color.alpha(span.getForegroundColor()));

        StyleSheet.parse(".md sheetalign { vertical-align: baseline; text-align: justify; }\n");
        ((MarkdownNode) page("<doc><md style=\"sheetalign\">a</md></doc>").children.get(0)).getStyle().apply(view);
        // Neither baseline nor justify is recognised, so gravity falls back to TOP | LEFT.
        assertEquals(Gravity.TOP | Gravity.LEFT, view.getGravity());
    }
}
