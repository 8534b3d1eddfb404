/*
 * A text view whose constructors all apply the bundled bold font, so the font is the same whether
 * the view is built in code or inflated from XML.
 */
package com.garmeno.ruba_pits.school_lastsuper.Fount;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextViewB extends AppCompatTextView {


        public CustomTextViewB(Context context)
        {
            super(context);

            setFont();
        }

        public CustomTextViewB(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            setFont();
        }

        public CustomTextViewB(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            setFont();
        }

        private void setFont()
        {
            // This runs after super, so it replaces any typeface or textStyle from XML attributes.
            // NORMAL adds no synthetic bold or italic, so the weight comes only from the font
            // file.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Cairo-Bold.ttf");
            setTypeface(font, Typeface.NORMAL);
        }
}
