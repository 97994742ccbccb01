package nu.bi.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import java.time.Duration;
import java.util.Base64;

import nu.bi.binuproxy.http.ProxyFixture;
import nu.bi.coreapp.style.LinkSpan;
import nu.bi.coreapp.style.RuleSpan;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarkdownViewTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEUlEQVR4nGP4z8AARwxI7P8AZ7IH+SY4448AAAAASUVORK5CYII=");
    private final ProxyFixture proxy = new ProxyFixture();

    @After
    public void tearDown() throws Exception {
        // Only tests that called proxy.start have an activity, so the rest skip stop.
        if (proxy.activity != null) proxy.stop();
    }

    @Test
    public void listsAreNumberedOrBulletedAndNestedBlocksTakeOneLine() {
        // Settings are static, so each test sets them before the view is built rather than relying
        // on whatever an earlier test left.
        AppConfig.settings = new AppConfig.Settings(RuntimeEnvironment.getApplication());
        MarkdownView view = new MarkdownView(RuntimeEnvironment.getApplication());
        view.setText("3. three\n4. four\n\n- a\n  - b\n\n  c\n\n> quote\n");
        // The ordered list keeps its start number 3, bullets become U+2022, the nested item and
        // the loose paragraph each take one line, and the quote marker is dropped.
        assertEquals("3. three\n4. four\n\n\u2022 a\n\u2022 b\nc\n\nquote", view.getText().toString());
    }

    @Test
    public void aViewMadeWithAStyleAttributeShowsItsText() {
        AppConfig.settings = new AppConfig.Settings(RuntimeEnvironment.getApplication());
        // This is the three-argument constructor path, with null attributes and a default style of
        // 0.
        MarkdownView view = new MarkdownView(RuntimeEnvironment.getApplication(), null, 0);
        view.setText("Some *em*\n");
        assertEquals("Some em", view.getText().toString());
    }

    @Test
    public void markdownShowsStyledAndItsImageLoads() throws Exception {
        proxy.start("/");
        proxy.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // the image comes through the optimiser on the proxy, which is asked in absolute form
                return request.getRequestLine().contains("/img/") && request.getRequestLine().contains("/http://images.test/pic.png ")
                        ? new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG))
                        : new MockResponse().setResponseCode(404);
            }
        });
        // Settings are built only after proxy.start, because that call creates the activity.
        AppConfig.settings = new AppConfig.Settings(proxy.activity.get());
        MarkdownView view = new MarkdownView(proxy.activity.get());

        view.setText("# Title\n\nSome *em*, ~~old~~, `code` and [a link](page.xml)\n\n---\n\n![pic](http://images.test/pic.png)\n");

        Spanned text = (Spanned) view.getText();
        // The rule becomes a single space and the image becomes U+FFFC.
        assertEquals("Title\n\nSome em, old, code and a link\n\n \n\n\uFFFC", text.toString());
        assertTrue(span(text, "Title", AbsoluteSizeSpan.class).getSize() > span(text, "Some", AbsoluteSizeSpan.class).getSize());
        assertEquals(Typeface.ITALIC, span(text, "em", StyleSpan.class).getStyle());
        assertTrue(span(text, "old", StrikethroughSpan.class) != null);
        assertEquals("monospace", span(text, "code", TypefaceSpan.class).getFamily());
        assertTrue(span(text, " \n", RuleSpan.class) != null);
        // Until the fetch completes, the image span holds a ColorDrawable placeholder.
        assertTrue(span(text, "\uFFFC", ImageSpan.class).getDrawable() instanceof ColorDrawable);

        // taps reach the link through the movement method, which hands them to its click
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        span(text, "a link", LinkSpan.class).onClick(view);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The link target is resolved against baseUrl before it appears in the dialog.
        assertTrue(message, message.contains(AppConfig.settings.baseUrl + "page.xml"));

        // the image loader hands on finished loads in batches after a delay on the clock
        for (int wait = 0; !(span((Spanned) view.getText(), "\uFFFC", ImageSpan.class).getDrawable() instanceof BitmapDrawable); wait++) {
            // This bounds the wait to 100 rounds, about 5 seconds of real time.
            assertTrue("image not loaded", wait < 100);
            // The real sleep lets the fetch finish off the main thread, and idleFor then runs the
            // delayed hand-off on the paused main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The span of this kind that covers the first occurrence of part, the innermost one when nested. */
    private static <T> T span(Spanned text, String part, Class<T> kind) {
        int start = text.toString().indexOf(part);
        T[] spans = text.getSpans(start, start + part.length(), kind);
        // If no span of that kind covers the part, the index is -1 and the test fails.
        return spans[spans.length - 1];
    }
}
