/*
 * Try-read variant of OneBookDownload with no fields of its own.
 */
package com.lanrera.zxbook.book.list.row;

public class OneBookTryRead extends OneBookDownload {
}
