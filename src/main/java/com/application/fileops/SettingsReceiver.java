package com.application.fileops;

/**
 * Callback that takes a settings value wrapped in a Result.
 */
public interface SettingsReceiver<T>
{
    void receive(Result<T> result);
}
