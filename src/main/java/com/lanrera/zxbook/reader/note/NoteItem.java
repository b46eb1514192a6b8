/*
 * List entry that wraps one BookNoteModel for the note row holders.
 */
package com.lanrera.zxbook.reader.note;

import com.lanrera.zxbook.base.arch.BaseItem;

public class NoteItem implements BaseItem {
    BookNoteModel mNote;
}
