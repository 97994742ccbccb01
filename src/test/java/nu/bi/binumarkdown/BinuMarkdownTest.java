package nu.bi.binumarkdown;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BinuMarkdownTest {

    @Test
    public void relativeUrlsResolveAgainstTheBaseAndEntitiesDecode() {
        // The links are separated by spaces, so children alternate link and text; the links sit at
        // indices 0, 2, 4 and 6.
        MarkdownElement[] links = BinuMarkdown.parse(
                "[a](/page?x=1&amp;y=2) [b](img/p.png) [c](https://other.org/x) [d](mailto:me@x.org)",
                "http://host.test/")[0].children;
        assertEquals("http://host.test/page?x=1&y=2", links[0].url);
        assertEquals("http://host.test/img/p.png", links[2].url);
        assertEquals("https://other.org/x", links[4].url);
        assertEquals("mailto:me@x.org", links[6].url);

        // With a null base. "&bogus;" is no known entity and stays as written. "&#x1F600;" lies
        // beyond U+FFFF, so it becomes a surrogate pair.
        MarkdownElement text = BinuMarkdown.parse("&lt;&#233;&#x1F600;&bogus;", null)[0].children[0];
        assertEquals("<\u00e9\uD83D\uDE00&bogus;", text.text);
    }

    @Test
    public void tripleEmphasisIsOneElementOfLevelThree() {
        // Spans alternate with the spaces between them, so the three emphases sit at indices 0, 2
        // and 4.
        MarkdownElement[] spans = BinuMarkdown.parse("*a* **b** ***c***", null)[0].children;
        assertEquals(1, spans[0].level);
        assertEquals(2, spans[2].level);
        MarkdownElement both = spans[4];
        assertEquals(MarkdownElement.Type.EMPHASIS, both.getType());
        assertEquals(3, both.level);
        assertEquals("c", both.children[0].text);
    }
}
