/*
 * Supplies an expandable list of book files grouped by directory, for picking files to import.
 * Each FileGroup holds a directory path and its BookFile children. The list asks for counts, then
 * calls getGroupView and getChildView, which inflate a row only when no recycled view is given,
 * keep the row's holder in the view tag, and rebind every field on each call. Group headers show
 * the last path segment and a select-all or cancel label, which is hidden once every child is
 * imported; taps on that label go to the OnGroupSelectListener. Child rows show an icon chosen by
 * extension, the name, a formatted size, and either a checkbox or an imported tip.
 */
package com.lanrera.zxbook.local;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;

import java.util.List;

public class FileListAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * Directory groups shown by the list, set from within the package; while this is null the list
     * reports no groups, so no other getter is reached.
     */
    List<FileGroup> groups;

    FileListAdapter.OnGroupSelectListener listener;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        List<BookFile> children = groups.get(i).children;
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return groups.get(i).children.get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids come from the hashCode of the group or child; because hasStableIds returns false,
        // the list does not rely on them staying the same across data changes.
        return getGroup(i).hashCode();
    }

    @Override
    public long getChildId(int i, int i1) {
        return getChild(i, i1).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        FileGroupHolder holder;
        // A recycled row already carries its holder in the tag, so only a null convertView needs
        // inflation. The bind step runs in both cases and must set every view, because a recycled
        // row still shows the previous group's values.
        if (convertView == null) {
            holder = createGroupHolder(context, groupPosition, isExpanded, parent);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FileGroupHolder) convertView.getTag();
        }
        bindGroupView(holder, groupPosition, isExpanded, parent);
        return view;
    }

    private FileGroupHolder createGroupHolder(Context context, int groupPosition, boolean isExpanded, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.zx_import_file_group, null);
        return new FileGroupHolder(itemView);
    }

    private void bindGroupView(FileGroupHolder holder, final int groupPosition, boolean isExpanded, ViewGroup parent) {
        final FileGroup group = (FileGroup) getGroup(groupPosition);

        String path = group.path;
        // Shows only the final path segment: "/sdcard/Books" gives "Books". A path with no '/'
        // gives lastIndexOf -1, so the whole path is shown.
        String name = path.substring(path.lastIndexOf('/') + 1, path.length());
        holder.nameView.setText(name);
        // The header's inner layout gets no listener and is not clickable, which leaves taps on
        // the header to the list's own group handling, such as expand and collapse.
        holder.itemView3.setOnClickListener(null);
        holder.itemView3.setClickable(false);

        // A fully imported group has nothing left to select, so the label is hidden; isAllImported
        // is also true when the children list is empty.
        if (group.isAllImported()) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Label text depends on isAllSelected, which is true when no child reports
            // isSelectable.
            holder.checkBox.setText(group.isAllSelected() ? context.getString(R.string.zx_cancel_selected) : context.getString(R.string.zx_select_all));
        }
        // The listener is set again on every bind because the holder may be reused for another
        // group. The lambda captures this bind's position and group, and it reads the listener
        // field only at tap time, so setListener still works if called after rows exist.
        holder.checkBox.setOnClickListener(view -> {
            if (listener != null) {
                listener.onGroupSelectClick(groupPosition, group);
            }
        });

        // The first group has no divider above it; every later group has one.
        holder.dividerView.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        FileItemHolder holder;
        if (convertView == null) {
            holder = createChildHolder(context, groupPosition, childPosition, isLastChild, parent);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FileItemHolder) convertView.getTag();
        }
        bindChildView(holder, groupPosition, childPosition, isLastChild, parent);
        return view;
    }


    private FileItemHolder createChildHolder(Context context, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.zx_import_file_item, null);
        return new FileItemHolder(itemView);
    }

    private void bindChildView(FileItemHolder h, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
        BookFile bookFile = (BookFile) getChild(groupPosition, childPosition);
        // Every field is set on each bind, since the row may be recycled from another file.
        h.iconView.setImageResource(getFileIcon(bookFile.name));
        h.nameView.setText(bookFile.name);
        h.summaryView.setText(Formatter.formatShortFileSize(context, bookFile.size));
        // Each branch sets the visibility of both the checkbox and the tip, so a recycled row
        // never shows both; the checked state comes only from bookFile.selected.
        if (bookFile.imported) {
            h.checkBox.setVisibility(View.GONE);
            h.importedTipView.setVisibility(View.VISIBLE);
            h.importedTipView.setText(R.string.zx_imported);
        } else {
            h.checkBox.setChecked(bookFile.selected);
            h.checkBox.setVisibility(View.VISIBLE);
            h.importedTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Imported files report as not selectable, so the list ignores taps on their rows.
        BookFile bookFile = (BookFile) getChild(i, i1);
        return !bookFile.imported;
    }

    public void setListener(OnGroupSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the row icon from the extension after the last dot, ignoring case. "a.EPUB" gets the
     * epub icon, while a null name, a name with no dot such as "readme", or any other extension
     * gets the txt icon.
     */
    private int getFileIcon(String name) {
        if(name == null) {
            return R.drawable.zx_ic_book_txt;
        }
        String ext = null;
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            ext = name.substring(index + 1);
        }
        if ("txt".equalsIgnoreCase(ext)) {
            return R.drawable.zx_ic_book_txt;
        }
        if ("epub".equalsIgnoreCase(ext)) {
            return R.drawable.zx_ic_book_epub;
        }
        return R.drawable.zx_ic_book_txt;
    }

    /**
     * A directory path together with its files; the four methods below iterate children directly.
     */
    public static class FileGroup {
        String path;
        List<BookFile> children;

        public boolean isAllSelected() {
            for (BookFile c : children) {
                if (c.isSelectable()) {
                    return false;
                }
            }
            return true;
        }

        public boolean isAllImported() {
            for (BookFile c : children) {
                if (!c.imported) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Calls select or deselect on every child, imported ones included; rows show the new state
         * only after the list rebinds them.
         */
        public void selectAll() {
            for (BookFile c : children) {
                c.select();
            }
        }

        public void deselectAll() {
            for (BookFile c : children) {
                c.deselect();
            }
        }
    }

    /**
     * Callback for taps on a group's select label; it receives the group position and the group.
     */
    public interface OnGroupSelectListener {
        void onGroupSelectClick(int position, FileGroup group);
    }

    public static class BaseViewHolder {
        public View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Views of a group header; checkBox here is a TextView label, not a CheckBox.
     */
    public static class FileGroupHolder extends BaseViewHolder {
        public RelativeLayout itemView3;
        public ImageView dividerView;
        public TextView nameView;
        public TextView checkBox;

        public FileGroupHolder(View itemView) {
            super(itemView);
            itemView3 = (RelativeLayout) itemView.findViewById(R.id.file_group_item_view);
            dividerView = (ImageView) itemView.findViewById(R.id.file_group_divider);
            nameView = (TextView) itemView.findViewById(R.id.file_group_name);
            checkBox = (TextView) itemView.findViewById(R.id.file_group_checkbox);
        }
    }

    /**
     * Views of a file row, looked up once per inflation so that rebinds skip the lookups.
     */
    public static class FileItemHolder extends BaseViewHolder {
        public RelativeLayout itemView2;
        public ImageView iconView;
        public TextView nameView;
        public TextView summaryView;
        public CheckBox checkBox;
        public TextView importedTipView;

        public FileItemHolder(View itemView) {
            super(itemView);
            itemView2 = (RelativeLayout) itemView.findViewById(R.id.local_book_item_view);
            iconView = (ImageView) itemView.findViewById(R.id.local_book_file_icon);
            nameView = (TextView) itemView.findViewById(R.id.local_book_file_name);
            summaryView = (TextView) itemView.findViewById(R.id.local_book_file_summary);
            checkBox = (CheckBox) itemView.findViewById(R.id.local_book_file_import);
            importedTipView = (TextView) itemView.findViewById(R.id.local_book_file_imported_tip);
        }
    }
}
