package com.dorlebex.lib.util;

/**
 * Holds an application's package id and whether it was newly added to the device.
 */
public class LocalAppStatus {
    /**
     * Set true only for packages first seen by reloadInstalledApps, and false for store items
     * whose status changed.
     */
    private boolean isNewlyAdded = false; // true - indicates that this application was added to the device recently, otherwise - false
    private String packageId = null; // the currenct app packageID;

    public LocalAppStatus(boolean isNewlyAdded, String packageId) {
        super();
        this.isNewlyAdded = isNewlyAdded;
        this.packageId = packageId;
    }

    public boolean isNewlyAdded() {
        return isNewlyAdded;
    }

    public void setNewlyAdded(boolean isNewlyAdded) {
        this.isNewlyAdded = isNewlyAdded;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }


}
