/*
 * Sets one typeface on every TextView in a view hierarchy, with ViewWalker visiting the views and
 * a Consumer setting the font. Button and EditText extend TextView, so they change as well.
 */
package com.application.fileops;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class FontApplier
{
    final Typeface typeface;

    public FontApplier(Typeface typeface)
    {
        this.typeface = typeface;
    }

    public FontApplier(Context context, String name)
    {
        // Loads from the app's assets under "fonts/", so name must match a file there, such as
        // "Roboto_Light.ttf".
        this(Typeface.createFromAsset(context.getAssets(), "fonts/" + name));
    }

    public FontApplier applyTo(View root)
    {
        // A null root does nothing, and this is returned either way for chaining.
        if (root != null)
        {
            new ViewWalker(root).walk(new Consumer<View>()
            {
                @Override public void accept(View view)
                {
                    applyFont(view);
                }

                public void applyFont(View v)
                {
                    // Views that are not TextViews are left unchanged.
                    if (v instanceof TextView)
                        ((TextView)v).setTypeface(typeface);
                }
            });
        }
        return this;
    }
}
