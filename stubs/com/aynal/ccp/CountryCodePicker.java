/*
 * Stand-in for the com.aynal.ccp CountryCodePicker library view: a TextView that shows the chosen
 * country as its flag (built from the two ISO letters as regional indicator symbols) and its code.
 */
package com.aynal.ccp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends TextView {

    public CountryCodePicker(Context context) {
        super(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryForNameCode(String nameCode) {
        String iso = nameCode == null ? "" : nameCode.trim().toUpperCase(Locale.ROOT);
        StringBuilder flag = new StringBuilder();
        if (iso.matches("[A-Z]{2}")) {
            for (int i = 0; i < 2; i++) {
                flag.appendCodePoint(0x1F1E6 + iso.charAt(i) - 'A');
            }
            flag.append(' ');
        }
        setText(flag + iso);
    }
}
