/*
 * Plain data holder for a language entry with a display name and a short name, each set and read
 * through its own accessor pair with no checks.
 */
package com.dorlebex.lib.store.data_infrastructure;

public class AppItemLanuage{

    private String DisplayName;
    private String ShortName;

    public String getShortName() {
        return ShortName;
    }

    public void setShortName(String shortName) {
        ShortName = shortName;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }
}
