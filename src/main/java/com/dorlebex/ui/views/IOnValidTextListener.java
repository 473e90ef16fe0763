package com.dorlebex.ui.views;

/**
 * Interface for notifying when the text in used EditText is valid or not, based on
 * the contained text.
 *
 */
public interface IOnValidTextListener
{
    /**
     * Fired when the text has length bigger than 0.
     */
    void onValidText();

    /**
     * Fired when the text has length of 0.
     */
    void onInvalidText();
}
