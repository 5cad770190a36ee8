/*
 * Hands a root view and then, recursively, every view beneath it to a consumer, depth first, each
 * parent before its children.
 */
package com.application.fileops;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits a view and every view below it, parents before their children.
 */
public class ViewWalker
{
    private final View root;

    public ViewWalker(View root)
    {
        this.root = root;
    }

    public void walk(Consumer<View> consumer)
    {
        walk(root, consumer);
    }

    private static void walk(View view, Consumer<View> consumer)
    {
        consumer.accept(view);
        // Only a ViewGroup has children, so any other view ends the recursion there.
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++)
                walk(group.getChildAt(i), consumer);
        }
    }
}
