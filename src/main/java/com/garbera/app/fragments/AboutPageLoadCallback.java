/*
 * Handles the HTTP response for the about page. On success it parses the HTML with Jsoup and keeps
 * the first element that has both the content and page classes. It wraps that element in a minimal
 * HTML document linking styles.css, has the AboutPageFragment display it, and stores it as a
 * WebPage row under the fragment's pageSlug. On failure it shows the fragment's no-connection
 * message, and both paths end by hiding the fragment's progress indicator.
 */
package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.query.Select;
import com.garbera.app.models.WebPage;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

final class AboutPageLoadCallback extends AsyncHttpResponseHandler {
        final AboutPageFragment aboutPage;

        AboutPageLoadCallback( AboutPageFragment aboutPage ) {
            this.aboutPage = aboutPage;
        } 

        /**
         * Called when the page request completes successfully.
         * 
         * @param response
         *            The page's HTML.
         */
        @Override
        public final void onSuccess( String response ) {
        	
        	Document document = Jsoup.parse(response);    		
    		 
    		if (document != null)  {
    			
    			// Get the page content
    			Element contentPage = document.select(".content.page").first();
    			// Without a matching element nothing is shown or cached; only the progress
    			// indicator is hidden below.
    			if (contentPage != null) {
    				
	    			String pageLibraryContent = "<html><head><link href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>";
	    			pageLibraryContent += contentPage.outerHtml();
	    			
	    			// add the tag
	    			pageLibraryContent += "</body></html>";
	    			
	    			// show the contents
	    			aboutPage.loadPage(pageLibraryContent);
	    			
					// Get the cached page
					WebPage dbPage = new Select().from(WebPage.class).where("webpage_slug = ?", aboutPage.pageSlug).executeSingle();
					
		    		// An existing row for the slug is updated rather than a second one inserted,
		    		// so each slug keeps one cached page.
		    		if (dbPage == null) {
		    			dbPage = new WebPage(aboutPage.pageSlug, pageLibraryContent);
		    		} else {
		    			dbPage.slug = aboutPage.pageSlug;
		    			dbPage.content = pageLibraryContent;
		    		}
		    		
		    		// cache the contents
		    		dbPage.save();	    			
    			}    			
    		} else {
    			Toast.makeText(aboutPage.getActivity(), aboutPage.msgSomethingWrong, Toast.LENGTH_SHORT).show();
    		}
    		
    		aboutPage.hideProgress();
        }

        /**
         * Called when the request couldn't complete successfully.
         * 
         * @param error
         *            The cause.
         */
        @Override
        public final void onFailure( Throwable cause, String error ) {        	
        	Toast.makeText(aboutPage.getActivity(), aboutPage.msgNoConnection, Toast.LENGTH_SHORT).show();
        	aboutPage.hideProgress();
        }
    }
