/*
 * Fixes T to RewardInfo so Gson can parse the object from a plain class.
 */
package com.mirenor.client.bean.json;

import com.mirenor.client.bean.DataObjInfo;
import com.mirenor.client.bean.info.RewardInfo;

public class RewardJsonInfo extends DataObjInfo<RewardInfo>{
}
