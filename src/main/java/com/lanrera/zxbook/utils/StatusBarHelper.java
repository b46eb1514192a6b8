/*
 * The nested class adds nothing, so it behaves exactly as its superclass.
 */
package com.lanrera.zxbook.utils;

/**
 * Older home of the status bar helpers; its StatusBarUtils is utils.statusbar.StatusBarUtils.
 */
public class StatusBarHelper {
    public static class StatusBarUtils extends com.lanrera.zxbook.utils.statusbar.StatusBarUtils {
    }
}
