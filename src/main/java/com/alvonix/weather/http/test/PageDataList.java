/*
 * One page of items of type T, plus an integer total.
 */
package com.alvonix.weather.http.test;

import java.util.List;

public class PageDataList<T>{
    public int total;
    public List<T> list;
}
