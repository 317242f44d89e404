package com.fenvolia.common;

import java.util.ArrayList;

/**
 * List of installed apps, as returned by Util.getInstalledApps.
 */
public class InstalledApps extends ArrayList<InstalledApp> {

    /**
     * Returns the app with this package name, or null if it is not in the list.
     */
    public InstalledApp getByPackage(String pck) {
        for (InstalledApp app : this) {
            if (app.getPck().equals(pck))
                return app;
        }
        return null;
    }
}
