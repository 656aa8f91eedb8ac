/*
 * Turns a fetched privacy page into a standalone HTML document, shows it in the fragment and
 * caches it in the WebPage table under the fragment's slug. The progress indicator is hidden after
 * success and failure alike.
 */
package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.query.Select;
import com.garbera.app.models.WebPage;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

final class PrivacyPageCallback extends AsyncHttpResponseHandler {

    final PrivacyPageFragment fragment;

    PrivacyPageCallback(PrivacyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        Document doc = Jsoup.parse(responseBody);

        if (doc != null) {
            // Only the first element with both the content and page classes is kept. If there is
            // none, nothing is shown or cached and no message appears.
            Element contentElements = doc.select(".content.page").first();

            if (contentElements != null) {
                String fullDoc = "<html>" +
                        "<head><link href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></head>" +
                        "<body>" + contentElements.outerHtml() + "</body>" +
                        "</html>";

                fragment.showPage(fullDoc);

                // Any existing row is looked up by slug, so each slug keeps one cached copy,
                // overwritten on every successful load.
                WebPage webPage = new Select()
                        .from(WebPage.class)
                        .where("webpage_slug = ?", fragment.slug)
                        .executeSingle();

                if (webPage == null) {
                    webPage = new WebPage(fragment.slug, fullDoc);
                } else {
                    webPage.slug = fragment.slug;
                    webPage.content = fullDoc;
                }

                webPage.save();
            }
        } else {
            Toast.makeText(fragment.getActivity(), fragment.errorMessage, Toast.LENGTH_SHORT).show();
        }

        fragment.hideProgress();
    }

    @Override
    public void onFailure(Throwable error, String responseBody) {
        // Every failure shows the no-connection message, even when the server replied with a body.
        Toast.makeText(fragment.getActivity(), fragment.noConnectionMessage, Toast.LENGTH_SHORT).show();

        fragment.hideProgress();
    }

}
