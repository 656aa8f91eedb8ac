package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.query.Select;
import com.network.http.callback.ResponseCallback;
import com.garbera.app.models.WebPage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

final class PrivacyPageCallback extends ResponseCallback {

    final PrivacyPageFragment fragment;

    PrivacyPageCallback(PrivacyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        Document doc = Jsoup.parse(responseBody);

        if (doc != null) {
            // Only the first element carrying both the content and page classes is kept. Without
            // one, nothing is shown or cached.
            Element contentElements = doc.select(".content.page").first();

            if (contentElements != null) {
                // The content is wrapped in a minimal page linking the relative styles.css. This
                // same string is both displayed and cached.
                String fullDoc = "<html>" +
                        "<head><link href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></head>" +
                        "<body>" + contentElements.outerHtml() + "</body>" +
                        "</html>";

                fragment.displayContent(fullDoc);

                // One cached row per slug: an existing row is overwritten, otherwise a new one is
                // created.
                WebPage webPage = new Select()
                        .from(WebPage.class)
                        .where("webpage_slug = ?", fragment.pageSlug)
                        .executeSingle();

                if (webPage == null) {
                    webPage = new WebPage(fragment.pageSlug, fullDoc);
                } else {
                    webPage.slug = fragment.pageSlug;
                    webPage.content = fullDoc;
                }

                webPage.save();
            }
        } else {
            Toast.makeText(fragment.getActivity(), fragment.errorText, Toast.LENGTH_SHORT).show();
        }

        fragment.hideLoading();
    }

    @Override
    public void onFailure(String responseBody) {
        // Shown whatever the body holds.
        Toast.makeText(fragment.getActivity(), fragment.noConnectionText, Toast.LENGTH_SHORT).show();

        fragment.hideLoading();
    }

}
