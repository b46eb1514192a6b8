/*
 * Eagerly created singleton that holds a MigrationService client from ApiServiceFactory and a
 * private SharedPreferences file named "migration". The constructor runs when the class is first
 * loaded and reads the context from AppUtils at that moment, so that context must already be set.
 */
package com.lanrera.zxbook.user.migration;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;

public class MigrationManager {
    private static final MigrationManager instance = new MigrationManager();
    private SharedPreferences preferences;
    private MigrationService migrationService;

    public static MigrationManager getInstance() {
        return instance;
    }

    private MigrationManager() {
        migrationService = ApiServiceFactory.getInstance().create(MigrationService.class);
        preferences = AppUtils.getContext().getSharedPreferences("migration", Context.MODE_PRIVATE);
    }

    public boolean canMigrate(long uid, String flymeToken) {

        return true;
    }

    public void prepare() {

    }



}
