/*
 * Body for an event report; DataApi.reportEvent fills both strings with the caller's values
 * unchanged.
 */
package com.mirenor.client.http.req;

public class EventReq extends TokenReq {

    // 事件类型
    public String eventType;

    // 事件内容
    public String eventContent;
}
