/*
 * Caches a web page's HTML under a slug; AboutPageFragment reads the row with slug "about" when
 * offline.
 */
package com.garbera.app.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * WebPage Model
 */
@Table(name = "webpage")
public class WebPage extends Model {
    
    // Table Columns 
    @Column(name = "webpage_slug")
    public String slug;
    
    /**
     * Raw HTML loaded into a WebView with the app's assets folder as base URL.
     */
    @Column(name = "webpage_content")
    public String content;
    
    /**
     * Default constructor
     */
    public WebPage()
    {
        super();
    }
    
    /**
     * Custom Constructor
     * @param slug
     * @param content
     */
    public WebPage(String slug, String content)
    {
        this.slug = slug;
        this.content = content;
    }
}
