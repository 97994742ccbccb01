package nu.bi.coreapp.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlParserTest {

    private static Element parse(String page) throws Exception {
        return (Element) new XmlParser().parse(new StringReader(page));
    }

    @Test
    public void appPageParsesIntoElementTree() throws Exception {
        Element app = parse("<app title=\"News\" version=\"3\">\n"
                + "  <menu><menuitem id=\"about\">Tom &amp; Jerry</menuitem></menu>\n"
                + "  <md>Hello</md>\n"
                + "</app>");

        assertEquals(Element.ElementType.APP, app.kind);
        Attribute title = app.attributes.first;
        assertEquals("title", title.name);
        assertEquals("News", title.value);
        // Attributes form a linked list in source order, reached through nextSibling.
        assertEquals("version", ((Attribute) title.nextSibling).name);

        Element menu = app.findChild(Element.ElementType.MENU);
        Element item = (Element) menu.getFirstChild();
        assertEquals(Element.ElementType.MENUITEM, item.kind);
        Node text = item.getFirstChild();
        // The entity splits the text into three siblings: "Tom ", an ENTITY_REF node giving "&",
        // then " Jerry", with nothing after.
        assertEquals("Tom ", text.toString());
        assertSame(NodeType.ENTITY_REF, text.nextSibling.nodeType);
        assertEquals("&", text.nextSibling.toString());
        assertEquals(" Jerry", text.nextSibling.nextSibling.toString());
        assertNull(text.nextSibling.nextSibling.nextSibling);

        Element md = app.findChild(Element.ElementType.MD);
        assertEquals("Hello", md.getFirstChild().toString());
        // A tag outside the known set gives kind UNKNOWN rather than an error.
        assertEquals(Element.ElementType.UNKNOWN, new Element("nosuchtag").kind);
    }

    @Test
    public void commentBeforeDocumentElementIsSkipped() throws Exception {
        // The XML declaration and the comment are passed over, and the first element is returned
        // as the root.
        Element doc = parse("<?xml version=\"1.0\"?>\n<!-- generated -->\n<doc><md>Hi</md></doc>");
        assertEquals(Element.ElementType.DOC, doc.kind);
        assertEquals("Hi", doc.findChild(Element.ElementType.MD).getFirstChild().toString());
    }

    @Test
    public void malformedPageThrows() throws Exception {
        try {
            // The end tag for app arrives while menu is still open.
            parse("<app><menu></app>");
            throw new AssertionError("malformed page parsed");
        } catch (XmlPullParserException expected) {
            assertTrue(expected.getMessage().length() > 0);
        }
    }
}
