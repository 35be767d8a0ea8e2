/*
 * Applies one of three bundled Roboto typefaces to a TextView, chosen by a fontName XML attribute.
 * Each constructor builds the superclass first and then calls setFont, so getContext is available.
 * A view created from code passes no attributes and keeps the default typeface.
 */
package br.garverix.elementos;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.garverix.R;

public class TextViewChanged extends TextView {

    public TextViewChanged(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setFont(attrs);
    }

    public TextViewChanged(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
    }

    public TextViewChanged(Context context) {
        super(context);
        setFont(null);
    }

    /**
     * Reads fontName from the TextViewChanged styleable. For example, fontName="medium" loads
     * "fonts/Roboto-Medium.ttf" from the app's assets.
     */
    private void setFont(AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewChanged);
        String fontName = attributes.getString(R.styleable.TextViewChanged_fontName);
        String fontFile = null;

        // Only "regular", "medium" and "light" map to a file under "fonts/"; any other name keeps
        // the default typeface.
        if (fontName != null) {
            if (fontName.equals("regular")) {
                fontFile = "Roboto-Regular.ttf";
            } else if (fontName.equals("medium")) {
                fontFile = "Roboto-Medium.ttf";
            } else if (fontName.equals("light")) {
                fontFile = "Roboto-Light.ttf";
            }
            if (fontFile != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
                setTypeface(myTypeface);
            }
        }

        // The TypedArray is recycled on every path after it is obtained, including when no font
        // name matched.
        attributes.recycle();
    }
}
