/*
 * Shows the terms page in a WebView. With a network it requests termsUrl and passes the response
 * to TermsPageCallback. Without one it reads the WebPage row stored under the "terms" slug and
 * shows it, or shows a short no-connection message when no row exists. showPage and hideProgress
 * are package-private so other classes in this package can call them.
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

/*
 * Terms Page
 *
 */
public class TermsPageFragment extends RoboSherlockFragment {
	
	@InjectView(R.id.webView) WebView webView;
	@InjectView(R.id.progress_bar) RelativeLayout progressBar;
	
	@InjectResource(R.string.url_terms) String termsUrl;
	@InjectResource(R.string.msg_no_connection) String noConnectionMessage;
	@InjectResource(R.string.msg_generic_something_wrong) String errorMessage;
	
	private AsyncHttpClient httpClient;
	
	/**
	 * Key of the cached row, matched against the webpage_slug column.
	 */
	String slug = "terms";
	
    private AppUtils apiHelper = new AppUtils();
    
    public TermsPageFragment() {
        // Retained across configuration changes, so the httpClient field survives and is passed
        // back to getApiClient.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_page_terms, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        	         
        // Offline, the progress bar is hidden whether or not a cached page was found; online,
        // hiding it is left to the request's callback.
        if (apiHelper.isNetworkAvailable(getActivity())) {
    		httpClient = apiHelper.getApiClient(getActivity(), httpClient);
            httpClient.get(termsUrl, new TermsPageCallback(this));
        } else {
        	// Get the page from the database
        	WebPage terms_page = new Select().from(WebPage.class).where("webpage_slug = ?", slug).executeSingle();
        	
			if (terms_page != null ) {
				showPage(terms_page.content);
			} else {
				Toast.makeText(getActivity(), noConnectionMessage, Toast.LENGTH_SHORT).show();
			}
			
			hideProgress(); 
        }
    }
    
    /**
     * Called to ask the fragment to save its current dynamic state, so it can later be reconstructed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    final void showPage(String content) {
    	// Using the asset folder as base URL makes relative links in the HTML, such as a
    	// styles.css stylesheet, load files bundled with the app.
    	webView.loadDataWithBaseURL( "file:///android_asset/", content, "text/html", "UTF-8", null );
    	webView.setVisibility(View.VISIBLE);
    	hideProgress();
    }
    
    final void hideProgress() {
    	progressBar.setVisibility(View.GONE);
    }
}
