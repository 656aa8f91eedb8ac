/*
 * Shows the About page in a WebView, fetched from the server when the device is online, and
 * otherwise taken from the copy stored under the slug "about" in the local WebPage table. The
 * online path hands the response to AboutPageLoadCallback, which receives this fragment, so
 * loadPage and hideProgress are package-visible for it. On that path this class itself does not
 * hide the progress bar.
 */
package com.garbera.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.models.WebPage;
import com.loopj.android.http.AsyncHttpClient;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class AboutPageFragment  extends RoboSherlockFragment { 
    
    @InjectView(R.id.webView) WebView webView;
    @InjectView(R.id.progress_bar) RelativeLayout progressBar;
    @InjectResource(R.string.url_about) String urlAbout;
    @InjectResource(R.string.msg_no_connection) String msgNoConnection;
    @InjectResource(R.string.msg_generic_something_wrong) String msgSomethingWrong;
    
    private AsyncHttpClient httpClient;
    String pageSlug = "about";
    private AppUtils helper = new AppUtils();
    
    /**
     * Constructor
     */
    public AboutPageFragment() {
        super();
        // Keeps the same fragment instance across configuration changes, so the httpClient field
        // survives them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_about, container, false);
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(helper.isNetworkAvailable(getActivity())) {
            // getApiClient receives the current client, which is null on the first call.
            httpClient = helper.getApiClient(getActivity(), httpClient);
            // load about page
            httpClient.get(urlAbout, new AboutPageLoadCallback(this));
        } else {
            // get page from local db
            WebPage fromDb = new Select().from(WebPage.class)
                    .where("webpage_slug = ?", pageSlug)
                    .executeSingle();
            // With no network and no stored copy the user only sees a toast, because only loadPage
            // makes the WebView visible.
            if(fromDb != null) {
                loadPage(fromDb.content);
            } else {
                Toast.makeText(getActivity(), msgNoConnection, Toast.LENGTH_SHORT).show();
            }
            hideProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Load page content and hide progressbar
     * @param htmlData
     */
    final void loadPage(String htmlData) {
        // The assets base URL lets relative images, styles and links in the HTML resolve against
        // the app's assets folder; the string is read as UTF-8 HTML.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "UTF-8", null);
        webView.setVisibility(View.VISIBLE);
        hideProgress();
    }
    
    /**
     * Hide progress bar
     */
    final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
