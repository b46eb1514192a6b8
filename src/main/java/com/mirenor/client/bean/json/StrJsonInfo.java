/*
 * Fixes T to String so Gson can parse a text "data" value from a plain class.
 */
package com.mirenor.client.bean.json;

import com.mirenor.client.bean.DataObjInfo;

public class StrJsonInfo extends DataObjInfo<String>{
}
