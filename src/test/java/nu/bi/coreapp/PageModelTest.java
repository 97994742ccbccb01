package nu.bi.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import nu.bi.binuproxy.config.ContentMode;
import nu.bi.binuproxy.config.ProxyMode;
import nu.bi.coreapp.nodes.AnalyticsNode;
import nu.bi.coreapp.nodes.Article;
import nu.bi.coreapp.nodes.BookmarkNode;
import nu.bi.coreapp.nodes.ImageNode;
import nu.bi.coreapp.nodes.ListNode;
import nu.bi.coreapp.nodes.MenuItemNode;
import nu.bi.coreapp.nodes.MessageDialog;
import nu.bi.coreapp.nodes.TabsNode;
import nu.bi.coreapp.nodes.WebviewNode;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.XmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageModelTest {

    @Before
    public void loadSettings() {
        // Each test starts from fresh settings, because one test replaces them partway through.
        AppConfig.settings = new AppConfig.Settings(RuntimeEnvironment.getApplication());
    }

    /**
     * Each page here has a single root element, so the cast to Element holds.
     */
    private static Element parse(String page) throws Exception {
        return (Element) new XmlParser().parse(new StringReader(page));
    }

    /**
     * Simple class names let both the order and the type of the children be checked as one list.
     */
    private static List<String> kinds(Article doc) {
        List<String> kinds = new ArrayList<>();
        for (Element child : doc.children) kinds.add(child.getClass().getSimpleName());
        return kinds;
    }

    @Test
    public void appPageParsesIntoAppConfig() throws Exception {
        // The name is fully qualified because AppConfig in this package is also used here for its
        // settings.
        nu.bi.coreapp.nodes.AppConfig app = new nu.bi.coreapp.nodes.AppConfig(parse(
                "<app title=\"Demo\" styleUrl=\"style/app.css\" showFree=\"true\">"
                + "<menu><menuitem action=\"share\">Share</menuitem><menuitem action=\"rate\"/>"
                + "<menuitem action=\"about\" msg=\"https://example.com/about.html\"/></menu>"
                + "<share action=\"send\" subject=\"Try it\">Share via</share>"
                + "<drawer><menuitem href=\"home.xml\" icon=\"img/home.png\" default=\"true\">Home</menuitem>"
                + "<menuitem action=\"usage\">Data</menuitem></drawer>"
                + "<bottom_nav bnid=\"default\"><menuitem href=\"home.xml\">Home</menuitem>"
                + "<menuitem href=\"news.xml\">News</menuitem></bottom_nav>"
                + "<dialog id=\"w\" mode=\"once\" title=\"Welcome\">Hi</dialog><dialog action=\"rate\">Rate us</dialog>"
                + "<analysis platform=\"piwik\" siteid=\"12\"/><analysis platform=\"google\" siteid=\"https://g.example.com/c\"/>"
                + "<style><![CDATA[ .md apppage { font-size: 30; } ]]></style>"
                + "<doc title=\"Start\"><img src=\"img/a.png\"/><bookmark/></doc></app>"),
                "https://example.com/app/index.xml");

        assertEquals("Demo", app.title);
        assertTrue(app.showFree);
        assertEquals("https://example.com/style/app.css", app.styleUrl);
        assertEquals(3, app.menu.items.size());
        MenuItemNode rate = app.menu.items.get(1);
        assertSame(MenuAction.RATE, rate.action);
        // A menu item with an action but no text takes the action's label as its title.
        assertEquals(MenuAction.RATE.label, rate.title);
        assertEquals("https://example.com/about.html", app.menu.items.get(2).message);
        assertEquals(Intent.ACTION_SEND, app.share.intentAction);
        assertEquals("Try it", app.share.extras.get(Intent.EXTRA_SUBJECT));
        assertEquals("Share via", app.share.chooserTitle);
        assertTrue(app.hasDrawerItems());
        assertEquals("https://example.com/home.xml", app.drawer.items.get(0).clickUrl);
        // The first drawer item is marked default="true", which makes its index 0 the selected
        // one.
        assertEquals(0, app.drawer.getSelectedIndex());
        assertSame(MenuAction.USAGE, app.drawer.items.get(1).action);
        assertEquals(2, app.bottomNavs.get("default").menuItems.size());
        assertEquals(1, app.bottomNavCount());
        assertEquals(2, app.dialogs.size());
        assertEquals("12", app.analytics.get(AnalyticsNode.Platform.PIWIK).siteId);
        assertEquals(2, app.analytics.get(AnalyticsNode.Platform.GOOGLE).platform.code);
        // The CSS selector ".md apppage" is flattened into the dotted key md.apppage.font-size.
        assertEquals("30", StyleSheet.getValue("md.apppage.font-size"));
        assertEquals("https://example.com/img/a.png", ((ImageNode) app.doc.children.get(0)).url);
        // A bookmark with no attributes takes the page URL as its key.
        assertEquals("https://example.com/app/index.xml", ((BookmarkNode) app.doc.children.get(1)).key);
    }

    @Test
    public void commentsAndTextBetweenNavItemsAreSkipped() throws Exception {
        nu.bi.coreapp.nodes.AppConfig app = new nu.bi.coreapp.nodes.AppConfig(parse("<app>"
                + "<menu><!-- options --><menuitem action=\"share\"/><menuitem action=\"rate\"/></menu>"
                + "<drawer><!-- pages --><menuitem href=\"a.xml\">A</menuitem></drawer>"
                + "<bottom_nav>Tabs<menuitem href=\"a.xml\">A</menuitem><!-- more -->"
                + "<menuitem href=\"b.xml\">B</menuitem></bottom_nav></app>"), "https://example.com/");
        // Comments and the stray text "Tabs" are not counted as items.
        assertEquals(2, app.menu.items.size());
        assertEquals(1, app.drawer.items.size());
        // A bottom_nav without bnid is stored under "default".
        assertEquals(2, app.bottomNavs.get("default").menuItems.size());
    }

    @Test
    public void savedBookmarkWithBlankTitleLoads() {
        BookmarkNode saved = new BookmarkNode("https://example.com/p.xml", new HashSet<>(List.of(
                "title=", "days=7", "thumbUrl=https://example.com/t.png?w=64")));
        // An empty value gives an empty title, not null.
        assertEquals("", saved.title);
        assertEquals(7, saved.days);
        assertEquals("https://example.com/t.png?w=64", saved.thumbUrl);
    }

    @Test
    public void docPageParsesIntoArticleWithFirstPrimaryPane() throws Exception {
        Article doc = new Article(parse("<doc title=\"Home\" segmentId=\"home\">"
                + "<md>Hello</md><img src=\"img/a.png\"/>"
                + "<list title=\"Latest\"><item href=\"s1.xml\"><md>One</md></item></list>"
                + "<tabs><menuitem href=\"a.xml\">A</menuitem></tabs><webview href=\"https://example.com/w.html\"/>"
                + "<cards><item href=\"p1.xml\"><md>P</md></item></cards>"
                + "<button href=\"more.xml\">More</button><adview/><analysis category=\"page\" action=\"view\"/>"
                + "<bookmark title=\"Home page\"/><share action=\"send\">Share</share><bookmark/><share/></doc>"),
                "https://example.com/home.xml");

        assertEquals("Home", doc.title);
        assertEquals("home", doc.segmentId);
        // Only the first of list, tabs and webview is kept as the primary pane, so tabs and
        // webview are dropped here while cards remain. Only the first bookmark and the first share
        // are kept.
        assertEquals(List.of("MarkdownNode", "ImageNode", "ListNode", "ContentCard", "LinkNode",
                "PlaceholderNode", "AnalyticsNode", "BookmarkNode", "ShareNode"), kinds(doc));
        assertTrue(doc.primaryAdded);
        // A list as the primary pane makes the article expanded, whereas tabs as the primary pane
        // leave it collapsed.
        assertTrue(doc.expanded);
        assertEquals("Latest", ((ListNode) doc.children.get(2)).title);
        assertEquals("https://example.com/s1.xml", ((ListNode) doc.children.get(2)).items.get(0).clickUrl);
        assertEquals("Home page", ((BookmarkNode) doc.children.get(doc.bookmarkIndex)).title);
        assertEquals("Share", doc.getShare().chooserTitle);

        Article tabs = new Article(parse("<doc><tabs><menuitem href=\"a.xml\">A</menuitem>"
                + "<menuitem href=\"b.xml\" default=\"true\">B</menuitem></tabs><list/></doc>"),
                "https://example.com/t.xml");
        // Here tabs come first, so the list that follows is dropped.
        assertEquals(List.of("TabsNode"), kinds(tabs));
        assertFalse(tabs.expanded);
        assertEquals(1, ((TabsNode) tabs.children.get(0)).getDefaultIndex());
        // With no share element, getShare returns null.
        assertNull(tabs.getShare());
    }

    @Test
    public void unknownValuesFallBack() throws Exception {
        Article doc = new Article(parse("<doc><webview href=\"https://example.com/\" proxymode=\"bogus\" "
                + "contentmode=\"bogus\"/><analysis platform=\"bogus\"/></doc>"), "https://example.com/");
        WebviewNode web = (WebviewNode) doc.children.get(0);
        // Unrecognised mode and platform strings fall back to INAPP, LIMITED and NONE instead of
        // failing the parse.
        assertSame(ProxyMode.INAPP, web.proxyMode);
        assertSame(ContentMode.LIMITED, web.contentMode);
        assertSame(AnalyticsNode.Platform.NONE, ((AnalyticsNode) doc.children.get(1)).platform);

        nu.bi.coreapp.nodes.AppConfig app = new nu.bi.coreapp.nodes.AppConfig(parse("<app><menu>"
                + "<menuitem action=\"bogus\">X</menuitem><menuitem href=\"a.xml\">A</menuitem></menu></app>"),
                "https://example.com/");
        assertEquals(1, app.menu.items.size());
        assertNull(app.menu.items.get(0).action);
        // Looking up an id with no match gives UNKNOWN, whereas the parsed item above holds a null
        // action.
        assertSame(MenuAction.UNKNOWN, MenuAction.fromId(99));
    }

    @Test
    public void relativeUrlsResolveAgainstSiteOfPage() throws Exception {
        Article doc = new Article(parse("<doc><img src=\"img/a.png\" href=\"next.xml\"/>"
                + "<img src=\"http://cdn.example.org/b.png\"/><bookmark thumburl=\"t.png\"/></doc>"), "https://example.com/dir/page.xml");
        assertEquals("https://example.com/img/a.png", ((ImageNode) doc.children.get(0)).url);
        assertEquals("https://example.com/next.xml", ((ImageNode) doc.children.get(0)).clickUrl);
        assertEquals("http://cdn.example.org/b.png", ((ImageNode) doc.children.get(1)).url);
        assertEquals("https://example.com/t.png", ((BookmarkNode) doc.children.get(2)).thumbUrl);
    }

    @Test
    public void rateDialogWaitsForNavigationsAndOnceDialogShowsOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog rate = new MessageDialog(parse("<dialog action=\"rate\" atcount=\"2\">Rate us</dialog>"));
        // With atcount="2", a nav_count of 2 shows nothing; the dialog appears only once the count
        // reaches 3.
        activity.getSharedPreferences("BinuProxy", Context.MODE_PRIVATE).edit().putInt("nav_count", 2).commit();
        rate.show(activity, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.getSharedPreferences("BinuProxy", Context.MODE_PRIVATE).edit().putInt("nav_count", 3).commit();
        rate.show(activity, null);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate us", shadowOf(shown).getMessage());
        // A rate dialog with no title takes the RATE label as its title.
        assertEquals(MenuAction.RATE.label, shadowOf(shown).getTitle());

        String once = "<dialog id=\"w1\" mode=\"once\">Welcome</dialog>";
        new MessageDialog(parse(once)).show(activity, null);
        shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome", shadowOf(shown).getMessage());
        // Settings are rebuilt before the second show, and the latest dialog is still the first
        // one, so the once mark outlives the reload.
        AppConfig.settings = new AppConfig.Settings(activity);
        new MessageDialog(parse(once)).show(activity, null);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
