/*
 * Holds the storage names, timing values and JSON field names shared by the converter, storage and
 * response code; the external storage path is read once, when the class is first loaded.
 */
package com.meizu.gslb2;

import android.os.Environment;

class Constants {

    static final String PREFERENCE_STORAGE_NAME = "com.meizu.gslb.v2.1";
    static final String GLOBAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/com.meizu.gslb.storage/";
    static final String GLOBAL_STORAGE_FILE_NAME = "gslb_global_storage";

    /**
     * Lifetime of the empty placeholder that Converter caches when neither storage nor server
     * gives data; DomainIpInfo adds it to a millisecond timestamp, so the placeholder expires 120
     * ms later.
     */
    static final long EXPIRE_NO_SERVER = 120l;
    static final long EXPIRE_NO_RULE_MINUTES = 60l * 5; //5 hours
    /**
     * Default time GslbManager.convert waits for a result before it returns null.
     */
    static final long CONVERT_TIMEOUT = 500l; // 500 ms

    // json keys
    static final String JSON_KEY_CODE = "code";
    static final String JSON_KEY_BODY = "body";
    static final String JSON_KEY_DOMAIN_KEY = "key";
    static final String JSON_KEY_DOMAIN = "name";
    static final String JSON_KEY_BACKUP_ADDRESS = "baks";
    static final String JSON_KEY_TARGET_ADDRESS = "targets";
    static final String JSON_KEY_IP = "ip";
    static final String JSON_KEY_EXPIRE = "expire";
    static final String JSON_KEY_LOAD_TIME = "load_time";
    static final String JSON_KEY_VALUE = "value";

    private Constants() {
    }
}
