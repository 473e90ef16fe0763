/*
 * Shared string keys for Bundle extras that carry launcher-setup flags and the name and package of
 * the launcher currently being unset as default.
 */
package com.dorlebex.util;

/**
 * Writers and readers must use the same constant, since a lookup with any other string finds no
 * value.
 */
public class BundleKeys {

	/** Used for checking if we have a clear default job */
    public final static String CLEAR_DEFAULT = "clear_default";

    /** Used for checking if we should skip setting dorlebex as our default launcher */
    public final static String SKIP_SETTING_DEFAULT_LAUNCHER = "skip_setting_default_launcher";

    /** Used for checking if we should show the last error about setting the default launcher */
    public final static String SHOW_ERROR_SELECT_DEFAULT_LAUNCHER = "show_error_select_default_launcher";

    /** Used for checking if we should start dorlebex when all the work is done */
    public final static String START_DORLEBEX = "start_dorlebex";

    /** Used for saving which launchers package name we are supposed to be currently unsetting as default */
    public final static String CURRENT_LAUNCHER_PACKAGE_NAME = "current_launcher_package_name";

    /** Used for saving which launchers application name we are supposed to be currently unsetting as default */
    public final static String CURRENT_LAUNCHER_APPLICATION_NAME = "current_launcher_application_name";
}
