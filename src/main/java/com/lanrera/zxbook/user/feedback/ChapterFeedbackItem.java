/*
 * One checklist row: a ChapterFeedbackType code, its label, and a mutable selected flag that the
 * view holder writes and the activity reads when the user submits.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.base.arch.BaseItem;

public class ChapterFeedbackItem implements BaseItem {
    public int type;
    public String desc;
    public boolean selected;

    public ChapterFeedbackItem(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }
}
