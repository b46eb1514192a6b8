/*
 * Marks the shelf entry whose row raises the add action.
 */
package com.lanrera.zxbook.book.shelf;

public class AddListItem extends BaseListItem {
}
