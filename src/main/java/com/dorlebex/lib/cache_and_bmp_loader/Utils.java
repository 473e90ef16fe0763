package com.dorlebex.lib.cache_and_bmp_loader;

/**
 * Types shared by the image loading helpers.
 */
public class Utils {

    /**
     * Told when an image load has finished. Callers pass it along but nothing calls it back yet,
     * so it has no callback method.
     */
    public interface IOnLoadFinishedListener {
    }
}
