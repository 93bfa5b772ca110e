/*
 * An EditText that applies a font named by the first attribute of the FontTextView styleable.
 * Every constructor calls setCustomFontConstructor after super, which reads the name and passes it
 * to setCustomFont. setCustomFont asks Utils.getTypeface for a typeface, applies it when non-null,
 * and otherwise logs the current text.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.Utils;

/**
 * Class to load external font into the AppCompatEditText.
 * With this method, there's no need to create multiple bold, italic, light, etc with multiple fonts.
 */

public class FontEditText extends AppCompatEditText {
    private static final String TAG = "FontEditText";

    public FontEditText(Context context) {
        super(context);
        // attrs is null here, so the styleable lookup yields no font name from XML.
        setCustomFontConstructor(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFontConstructor(context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFontConstructor(context, attrs);
    }

    private void setCustomFontConstructor(Context context, AttributeSet attrs){
        // Index 0 of the FontTextView styleable holds the font name; getString returns null when
        // it is not set.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        String fontName = attrArray.getString(0);
        setCustomFont(context, fontName);
        attrArray.recycle();
    }

    public boolean setCustomFont(Context context, String asset) {
        Typeface typeface = Utils.getTypeface(context, asset);

        if (typeface != null) {
            setTypeface(typeface);
        } else {
            Utils.loge(TAG, "Failed to set font. String val: " + getText().toString());
        }

        // Always returns true, whether or not a typeface was applied.
        return true;
    }
}
