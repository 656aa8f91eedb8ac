package com.garbera.app.b;

/**
 * Custom Class. Use This Just like String.
 * Having TextValue as a separate object,
 * the underlying will be passed by reference any
 * time this is passed as a function arguement.
 */
public final class TextValue {
    public String text = "";

    public TextValue(String str) {
        text = str;
    }
}
