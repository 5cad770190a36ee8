/*
 * Package-private contract for an object that can be told to refresh itself through one call.
 */
package com.application.fileops;

interface Refreshable
{
    void refresh();
}
