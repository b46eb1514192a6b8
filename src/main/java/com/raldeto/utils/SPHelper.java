/*
 * Reads and writes single values in the private preferences file config of the Application held by
 * AppUtils, which must be initialized first; each put commits synchronously and returns whether
 * the write succeeded.
 */
package com.raldeto.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

    private static SharedPreferences getSharedPreferences(){
        return AppUtils.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean putString(String key,String value){
        return getSharedPreferences().edit().putString(key,value).commit();
    }

    public static String getString(String key){
        // Missing keys read as an empty string, 0 or false, so a stored default cannot be told
        // apart from an absent key.
        return getSharedPreferences().getString(key,"");
    }

    public static boolean putLong(String key,long value){
        return getSharedPreferences().edit().putLong(key,value).commit();
    }

    public static long getLong(String key){
        return getSharedPreferences().getLong(key,0);
    }

    public static boolean putBoolean(String key,boolean value){
        return getSharedPreferences().edit().putBoolean(key,value).commit();
    }

    public static boolean getBoolean(String key){
        return getSharedPreferences().getBoolean(key,false);
    }
}
