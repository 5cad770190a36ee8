/*
 * Holds one value of any type, fixed at construction and returned unchanged.
 */
package com.application.fileops;

/**
 * A value entered by the user, handed to a SettingsReceiver.
 */
public class InputResult<T>
{
    private final T result;

    public InputResult(T result)
    {
        this.result = result;
    }

    public T getResult()
    {
        return result;
    }
}
