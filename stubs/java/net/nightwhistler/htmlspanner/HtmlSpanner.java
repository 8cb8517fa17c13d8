// Stand-in for the unserved HtmlSpanner (net.nightwhistler.htmlspanner): only the members this app calls.
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/** Turns HTML into styled text (with Android's own HTML parser). */
public class HtmlSpanner {
    public Spannable fromHtml(String html) {
        // Unlike HtmlSpanner, this stub renders no tables.
        return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    }
}
