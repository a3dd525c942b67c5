package com.renmeza.earphonesetup.ota.qcc3046.repository.system;

/**
 * App-side settings for the GAIA upgrade.
 */
public final class SystemRepository {
    private static SystemRepository sInstance;

    private SystemRepository() {
    }

    public static synchronized SystemRepository getInstance() {
        if (sInstance == null) {
            sInstance = new SystemRepository();
        }
        return sInstance;
    }

    /**
     * This app has no developer options screen, so upgrades always use the basic options.
     */
    public boolean areDeveloperOptionsAvailable() {
        return false;
    }
}
