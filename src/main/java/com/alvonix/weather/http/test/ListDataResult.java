/*
 * Result that adds a paged list payload to the code and message of CommonResult.
 */
package com.alvonix.weather.http.test;

public class ListDataResult<T> extends CommonResult {
    public PageDataList<T> data;
}
