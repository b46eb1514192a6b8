/*
 * Renders one NoteItem row: chapter name, quoted passage, reading progress, note text and
 * modification time, all colored from the reader theme. Taps and long presses go to the
 * ArchClickListener as common item actions, along with the item and its position.
 */
package com.lanrera.zxbook.reader.note;

import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class NoteItemHolder extends ArchViewHolder<NoteItem> {
    private TextView originalTitleText;
    private TextView originalText;
    private TextView noteText;
    private TextView progressText;
    private TextView timeText;

    public NoteItemHolder(View itemView) {
        super(itemView);
        originalTitleText = findViewById(R.id.ori_title_text);
        originalText = findViewById(R.id.ori_text);
        noteText = findViewById(R.id.note_text);
        progressText = findViewById(R.id.progress);
        timeText = findViewById(R.id.time);
    }

    public int getLayoutId() {
        return R.layout.zx_item_note;
    }

    @Override
    protected void onBind(NoteItem data, int position) {
        // Theme colors are applied again on every bind, so reused rows follow a theme change.
        applyTheme();
        BookNoteModel note = data.mNote;
        originalTitleText.setText(note.chapterName);
        originalText.setText(note.text);
        progressText.setText(note.progress);
        // Mark-only records have no note text, so the note line is removed from the layout; all
        // others show it, which also undoes a hidden state left by a previous row in this reused
        // view.
        if (note.isSignOnly()) {
            noteText.setVisibility(View.GONE);
        } else {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(note.note);
        }

        timeText.setText(DateUtils.stampToDate(note.modifyTime, "yyyy-MM-dd HH:mm:ss"));

        // Listeners are set on each bind so they capture this row's item and position.
        itemView.setOnClickListener((view) -> onItemClick(data, position, view));
        itemView.setOnLongClickListener((view) -> onItemLongClick(data, position, view));
    }

    private void onItemClick(NoteItem data, int position, View view) {
        getArchClickListener().onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, data, position);
    }

    private boolean onItemLongClick(NoteItem data, int position, View view) {
        getArchClickListener().onClick(ArchClickListener.Action.COMMON_ITEM_LONG_CLICK, data, position);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }

    private void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        noteText.setTextColor(theme.getProgressColor());
        originalText.setTextColor(theme.getSelectedIconColor());
        timeText.setTextColor(theme.getSelectedIconColor());
        originalTitleText.setTextColor(theme.getSwitchColor());
        progressText.setTextColor(theme.getSwitchColor());
    }
}
