/*
 * Declares an empty class that does not extend BaseAdHelper.
 */
package com.mirenor.client.ad;

public class YzAdHelper {
}
