/*
 * Receives each version check result, with whether the check was manual.
 */
package com.lanrera.android.update;

public interface VersionListener {
    void onUpgradeResponse(ZxUpgradeInfo upgradeInfo, boolean isManual);
}
