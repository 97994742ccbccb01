package nu.bi.coreapp.nodes;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;

import nu.bi.binuproxy.http.ErrorHttpGet;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.XmlParser;

/**
 * Fetches a stylesheet and always calls onComplete once, whether the fetch succeeds, fails, or
 * returns an error response.
 */
public final class StyleLoader extends ErrorHttpGet {
    final AppConfig config;
    final AppConfig.OnComplete onComplete;

    public StyleLoader(AppConfig config, String url, AppConfig.OnComplete onComplete) {
        super(url);
        this.config = config;
        this.onComplete = onComplete;
    }

    @Override
    public final void onSuccess(Response<ResponseBody> response, String body) {
        // An empty, blank or null body skips parsing but still completes.
        if (body != null && !body.trim().isEmpty()) {
            XmlParser p = new XmlParser();

            // A well-formed document whose root is not STYLE, or a read error, parses nothing but
            // still completes.
            try {
                // The cast assumes the parser returns an Element for any well-formed body.
                Element root = (Element) p.parse(new StringReader(body));

                if (root != null && root.kind == Element.ElementType.STYLE && root.getFirstChild() != null) {
                    // A STYLE root is unwrapped and only its first child's text is parsed as
                    // stylesheet content; an empty one adds nothing.
                    StyleSheet.parse(root.getFirstChild().toString());
                }
            } catch (IOException e) {
                Log.e("StyleLoader", "onSuccess: IOException " + url, e);
            } catch (XmlPullParserException e) {
                // A body that is not well-formed XML is taken to be raw stylesheet text and parsed
                // as a whole.
                StyleSheet.parse(body);
            }
        }

        // onComplete may be null; completion is then silent.
        if (onComplete != null) {
            onComplete.onComplete();
        }
    }

    /** ErrorHttpGet reports a transport failure and a 500 here; its error document is no stylesheet. */
    @Override
    public final void onError(Response<ResponseBody> response, String fullResponse) {
        if (onComplete != null) {
            onComplete.onComplete();
        }
    }

    @Override
    public final void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Only this overload runs the base class's handling, and it does so before onComplete.
        super.onError(call, response);

        if (onComplete != null) {
            onComplete.onComplete();
        }
    }
}
