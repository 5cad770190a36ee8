package com.application.fileops;

/**
 * Callback that takes a settings value wrapped in an InputResult.
 */
public interface SettingsReceiver<T>
{
    void receive(InputResult<T> result);
}
