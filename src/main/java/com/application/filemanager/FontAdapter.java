/*
 * ArrayAdapter base that gives subclasses one FontApplier. It is created on first use from the
 * Roboto_Light asset unless setFontApplier supplied one earlier.
 */
package com.application.filemanager;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.application.fileops.FontApplier;

import java.util.List;

public class FontAdapter<T> extends ArrayAdapter<T>
{
    private FontApplier fontApplier;
    private String fontName = "Roboto_Light.ttf";

    public FontAdapter(Context context, int resource, List<T> objects)
    {
        super(context, resource, objects);
    }

    /**
     * Returns this for chaining; a call after rows were styled affects only rows styled later.
     */
    public FontAdapter<T> setFontApplier(FontApplier fontApplier)
    {
        this.fontApplier = fontApplier;
        return this;
    }

    protected void applyFont(View root)
    {
        getFontApplier().applyTo(root);
    }

    public FontApplier getFontApplier()
    {
        // Lazy creation delays the asset load until a row is actually styled.
        if (fontApplier == null)
            fontApplier = new FontApplier(getContext(), fontName);
        return fontApplier;
    }
}
