package com.dorlebex.application.app_manager;

/**
 * Package names of the companion apps the launcher works with.
 */
public class DorlebexAppResourceManager {

    /**
     * The painter app: it opens the kid's own images for drawing and is listed as a preloaded app.
     */
    public static final String PAINTER = "com.dorlebex.apps.painter";
}
