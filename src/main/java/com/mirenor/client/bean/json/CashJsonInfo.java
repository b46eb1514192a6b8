/*
 * Fixes T to CashHistoryInfo so Gson can parse the list from a plain class.
 */
package com.mirenor.client.bean.json;

import com.mirenor.client.bean.DataListInfo;
import com.mirenor.client.bean.info.CashHistoryInfo;

public class CashJsonInfo extends DataListInfo<CashHistoryInfo>{
}
