/*
 * Receives the number of entries DeleteTask removed, called once after the task finishes.
 */
package com.application.fileops;

public interface DeleteListener
{
    void onDeleted(int count);
}
