/*
 * Renders one DialogNoteItem row: the note text, its last modification time, a name and an icon
 * loaded with a fallback avatar picture. Clicks on the title and on the close button are turned
 * into EDIT and DELETE actions for the list's ArchClickListener. Theme colors are applied once,
 * when the holder is created.
 */
package com.lanrera.zxbook.reader.note;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class DialogNoteItemHolder extends ArchViewHolder<DialogNoteItem> {
    private TextView noteText;
    private ImageView iconView;
    private TextView nameText;
    private TextView timeText;
    private TextView titleText;
    private ImageView closeButton;


    /**
     * Rebuilt on each bind so a click reports the item and position of the latest bind.
     */
    private View.OnClickListener clickListener2;
    private View contentArea;



    public DialogNoteItemHolder(View itemView) {
        super(itemView);
        noteText = findViewById(R.id.note_text);
        iconView = findViewById(android.R.id.icon);
        nameText = findViewById(R.id.name);
        timeText = findViewById(R.id.time);
        titleText = findViewById(android.R.id.text1);
        closeButton = findViewById(R.id.iv_close);
        contentArea = findViewById(R.id.content_area);
        // Colors are set only here, so a holder keeps the theme that was current when it was
        // created.
        applyTheme();
    }

    public int getLayoutId() {
        return R.layout.zx_item_dialog_note;
    }

    @Override
    protected void onBind(DialogNoteItem data, int position) {
        BookNoteModel note = data.mNote;
        noteText.setText(note.note);
        timeText.setText(DateUtils.stampToDate(note.modifyTime, "yyyy-MM-dd HH:mm:ss"));
        nameText.setText(data.mName);
        // A failed image load shows the fallback avatar drawable instead.
        ImageUtils.loadImageWithError(iconView, data.mIcon, R.drawable.zx_icon_avatar_fail_48);

        clickListener2 = (view) -> {
            onItemClick(data, position, view);
        };

        titleText.setOnClickListener(clickListener2);
        closeButton.setOnClickListener(clickListener2);
        // The whole row shares the listener, but onItemClick acts only on the title and close ids,
        // so a tap elsewhere does nothing; the row's click sound is turned off.
        itemView.setOnClickListener(clickListener2);
        itemView.setSoundEffectsEnabled(false);
    }

    private void onItemClick(DialogNoteItem data, int position, View view) {
        ArchClickListener listener = getArchClickListener();
        // Clicks are dropped when no listener is attached.
        if (listener != null) {
            int id = view.getId();
            if (view.getId() == android.R.id.text1) {
                //打开笔记编辑界面
                listener.onClick(ArchClickListener.Action.EDIT, data, position);
            } else if (id == R.id.iv_close) {
                //从笔记列表中删除
                listener.onClick(ArchClickListener.Action.DELETE, data, position);
            }
        }
    }

    private void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        timeText.setTextColor(theme.getLightColor100());
        noteText.setTextColor(theme.getSubtitleColor());
        nameText.setTextColor(theme.getToggleColor());
        titleText.setTextColor(theme.getToggleColor());
        ImageUtils.setBackgroundTint(contentArea, theme.getCaptionColor());
    }


}
