/*
 * Holds a list of keyword strings that starts empty rather than null.
 */
package com.lanrera.zxbook.book.search.beans;

import java.util.ArrayList;
import java.util.List;

public class HistoryWordBean {
    public List<String> keywords = new ArrayList<>();
}
