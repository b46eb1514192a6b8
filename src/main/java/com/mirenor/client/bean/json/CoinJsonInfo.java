/*
 * Fixes T to CoinHistoryInfo so Gson can parse the list from a plain class.
 */
package com.mirenor.client.bean.json;

import com.mirenor.client.bean.DataListInfo;
import com.mirenor.client.bean.info.CoinHistoryInfo;

public class CoinJsonInfo extends DataListInfo<CoinHistoryInfo>{
}
