/*
 * An editable text field whose constructors all apply the bundled light font, so the font is the
 * same whether the view is built in code or inflated from XML.
 */
package com.garmeno.ruba_pits.school_lastsuper.Fount;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditeTextL  extends AppCompatEditText {
        public CustomEditeTextL(Context context)
        {
            super(context);

            setFont();
        }

        public CustomEditeTextL(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            setFont();
        }

        public CustomEditeTextL(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            setFont();
        }

        private void setFont()
        {
            // This runs after super, so it replaces any typeface or textStyle from XML attributes.
            // NORMAL adds no synthetic bold or italic, so the weight comes only from the font
            // file.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Cairo-Light.ttf");
            setTypeface(font, Typeface.NORMAL);
        }
}
