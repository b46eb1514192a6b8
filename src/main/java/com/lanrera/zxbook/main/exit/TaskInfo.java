/*
 * Response body of the getTakeInfo request in ExitApiServices.
 */
package com.lanrera.zxbook.main.exit;

public class TaskInfo {
    //可以领取的金额
    String todayCanReceivedScore;

}
