/*
 * Note list entry that also carries the name and icon image shown with it.
 */
package com.lanrera.zxbook.reader.note;

public class DialogNoteItem extends NoteItem {
    String mIcon;
    String mName;
}
