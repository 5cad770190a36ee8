/*
 * Single-method callback taking one value, used as the per-view action when FontApplier walks a
 * view tree.
 */
package com.application.fileops;

public interface Consumer<T>
{
    public void accept(T obj);
}
