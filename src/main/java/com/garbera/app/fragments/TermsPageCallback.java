/*
 * Extracts the terms content from a fetched page, wraps it in a minimal HTML document that links
 * styles.css, and shows it. The same document is cached in the WebPage table under the fragment's
 * slug. hideProgress() runs whether the request succeeds or fails.
 */
package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.query.Select;
import com.garbera.app.models.WebPage;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

final class TermsPageCallback extends AsyncHttpResponseHandler {

    final TermsPageFragment fragment;

    TermsPageCallback(TermsPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        Document doc = Jsoup.parse(responseBody);

        if (doc != null) {
            // Only the first element carrying both the content and page classes is used. When none
            // is found, nothing is shown, nothing is saved and no message appears.
            Element contentElements = doc.select(".content.page").first();

            if (contentElements != null) {
                String fullDoc = "<html>" +
                        "<head><link href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></head>" +
                        "<body>" + contentElements.outerHtml() + "</body>" +
                        "</html>";

                fragment.showPage(fullDoc);

                // The existing row for this slug is reused when present, so repeated loads
                // overwrite one cached copy instead of adding rows.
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
        // The no-connection message is shown for every failure, whether or not a body came back.
        Toast.makeText(fragment.getActivity(), fragment.noConnectionMessage, Toast.LENGTH_SHORT).show();

        fragment.hideProgress();
    }

}
