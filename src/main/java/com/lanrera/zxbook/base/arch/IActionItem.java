/*
 * Marker subtype of BaseItem with no members; it adds only a type that items can declare.
 */
package com.lanrera.zxbook.base.arch;

public interface IActionItem  extends BaseItem {
}
