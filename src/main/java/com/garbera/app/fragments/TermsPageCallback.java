package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.query.Select;
import com.network.http.callback.ResponseCallback;
import com.garbera.app.models.WebPage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

final class TermsPageCallback extends ResponseCallback {

    final TermsPageFragment fragment;

    TermsPageCallback(TermsPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        Document doc = Jsoup.parse(responseBody);

        if (doc != null) {
            // Keeps only the first element with both the content and page classes. If none exists,
            // the page is neither shown nor cached.
            Element contentElements = doc.select(".content.page").first();

            if (contentElements != null) {
                // A minimal page that links the relative styles.css. The identical string is
                // displayed and then cached.
                String fullDoc = "<html>" +
                        "<head><link href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></head>" +
                        "<body>" + contentElements.outerHtml() + "</body>" +
                        "</html>";

                fragment.displayContent(fullDoc);

                // The cache holds one row per slug: an existing row is updated in place, otherwise
                // a new one is created.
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
        // Shown regardless of what the body contains.
        Toast.makeText(fragment.getActivity(), fragment.noConnectionText, Toast.LENGTH_SHORT).show();

        fragment.hideLoading();
    }

}
