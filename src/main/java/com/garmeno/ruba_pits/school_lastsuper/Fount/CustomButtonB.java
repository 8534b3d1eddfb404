/*
 * A button whose constructors all apply the bundled bold font, so the font is the same whether the
 * view is built in code or inflated from XML.
 */
package com.garmeno.ruba_pits.school_lastsuper.Fount;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomButtonB  extends AppCompatButton {
        public CustomButtonB(Context context)
        {
            super(context);

            setFont();
        }

        public CustomButtonB(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            setFont();
        }

        public CustomButtonB(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            setFont();
        }

        private void setFont()
        {
            // This runs after super, so it overrides any typeface or textStyle set in XML. NORMAL
            // adds no synthetic bold or italic, so the weight comes only from the font file.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Cairo-Bold.ttf");
            setTypeface(font, Typeface.NORMAL);
        }
}
