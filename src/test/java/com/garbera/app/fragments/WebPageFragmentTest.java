/*
 * Tests the about, terms and privacy page fragments hosted in a bare RoboSherlockFragmentActivity
 * against a local ApiServer. Online, each page must be fetched, loaded into its WebView and cached
 * as a WebPage row under its slug. Offline, a cached page is shown from that table, and an
 * uncached one gives the no-connection toast.
 */
package com.garbera.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.activeandroid.query.Select;
import com.garbera.app.R;
import com.garbera.app.TestSupport;
import com.garbera.app.models.WebPage;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(server);
	}

	/** Hosts the fragment as MainActivity would and returns its WebView. */
	private WebView show(Fragment fragment) {
		RoboSherlockFragmentActivity host = Robolectric.setupActivity(RoboSherlockFragmentActivity.class);
		// executePendingTransactions runs the commit at once, so the fragment's view exists before
		// findViewById is called.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return (WebView) fragment.getView().findViewById(R.id.webView);
	}

	/**
	 * The cached WebPage for a slug, or null while nothing is stored yet.
	 */
	private static WebPage cached(String slug) {
		return new Select().from(WebPage.class).where("webpage_slug = ?", slug).executeSingle();
	}

	@Test
	public void fetchesShowsAndCachesEachPage() throws Exception {
		// The two arrays pair each fragment with its slug by index.
		Fragment[] fragments = { new AboutPageFragment(), new TermsPageFragment(), new PrivacyPageFragment() };
		String[] slugs = { "about", "terms", "privacy" };
		for (int i = 0; i < 3; i++) {
			String slug = slugs[i];
			WebView webView = show(fragments[i]);
			assertTrue(TestSupport.waitFor(() -> cached(slug) != null));
			// The HTML handed to loadDataWithBaseURL must equal the cached content and contain the
			// styles.css link and the content page class.
			String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
			assertEquals(cached(slug).content, html);
			assertTrue(html.contains("href=\"styles.css\"") && html.contains("class=\"content page\""));
			assertEquals(View.VISIBLE, webView.getVisibility());
		}
	}

	@Test
	public void offlineShowsTheCachedCopy() throws Exception {
		new WebPage("terms", "<html><body>cached terms</body></html>").save();
		// Clearing the active network makes the device report no connection.
		shadowOf((ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		WebView webView = show(new TermsPageFragment());
		assertEquals("<html><body>cached terms</body></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		// Privacy has no cached copy, so only the no-connection toast can follow.
		show(new PrivacyPageFragment());
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
	}
}
