/*
 * Holds one navigation list entry. The icon-and-label constructor keeps type "link", and the other
 * sets a label and a type with no icon.
 */
package com.garbera.app.b;

import android.graphics.drawable.Drawable;

public final class NavigationItem {

    public Drawable icon = null;
    public String label;
    public String type = "link";

    public NavigationItem(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public NavigationItem(String label, String type) {
        this.label = label;
        this.type = type;
    }
}
