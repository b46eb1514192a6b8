/*
 * Shows a book's chapters as download groups in an expandable list and lets the user pick chapters
 * to download. setData swaps in the group list and the charge info. getGroupView and getChildView
 * then reuse rows through view holders kept in each row's tag, binding their state from
 * DownloadGroup and ChapterItem on every call. Group rows show either just a volume name or an
 * expandable row with a tip, a first-chapter preview and a three-state checkbox. Group checkbox
 * clicks go to the GroupActionListener, and expand or collapse events refresh the whole list.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Stays null until the first setData call; getGroupCount guards this so the list sees zero
     * groups until then.
     */
    List<DownloadGroup> groups;
    /**
     * Only tested for null, in isChildSelectable: while it is null no chapter checkbox can be
     * checked or enabled.
     */
    BookDetailChargeBean chargeBean;
    /**
     * Queried while binding to read each group's expansion state, and told to expand or collapse a
     * group when its left container is clicked.
     */
    ExpandableListView listView;
    GroupActionListener listener;

    public DownloadListAdapter(Context context, ExpandableListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        DownloadGroup downloadGroup = groups.get(groupPosition);
        List<ChapterItem> chapters = downloadGroup.chapters;
        // A group whose chapters list is null reports no children.
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).chapters.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from hashCode, so two equal or colliding groups can share an id; hasStableIds
        // returns false so the list does not rely on them.
        return getGroup(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The adapter keeps its own list: it clears it and copies the given elements in, so later
     * changes to the caller's list do not reach the adapter. Null data leaves the adapter empty,
     * but chargeBean is still replaced.
     */
    public void setData(List<DownloadGroup> data, BookDetailChargeBean chargeBean) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        this.chargeBean = chargeBean;
        groups.clear();
        if (data != null) {
            groups.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        View itemView = convertView;
        // Inflate only when there is no recycled row; the holder goes into the tag so reused rows
        // skip the findViewById lookups.
        if (itemView == null) {
            holder = createGroupView(context, groupPosition, isExpanded, parent);
            itemView = holder.itemView;
            itemView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, because a recycled row still shows the
        // last group it held.
        bindGroupView(holder, groupPosition, isExpanded, parent);

        return itemView;
    }

    private GroupViewHolder createGroupView(Context context, int groupPosition, boolean isExpanded, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.zx_item_download_group, parent, false);
        return new GroupViewHolder(itemView);
    }

    private void bindGroupView(GroupViewHolder holder, final int groupPosition, boolean isExpanded, ViewGroup parent) {
        final DownloadGroup downloadGroup = (DownloadGroup) getGroup(groupPosition);
        String title = downloadGroup.title;
        holder.nameView.setText(title);

        // This flag is the group's own field, not the list's expansion state: when set, the row is
        // only a volume header and both containers are hidden.
        if (downloadGroup.expanded) {  //只显示分卷名称
            holder.volumeNameView.setVisibility(View.VISIBLE);
            holder.leftContainer.setVisibility(View.GONE);
            holder.rightContainer.setVisibility(View.GONE);
            holder.volumeNameView.setText(title);
        } else {  //可展开、可选择的分组
            holder.volumeNameView.setVisibility(View.GONE);
            holder.leftContainer.setVisibility(View.VISIBLE);
            holder.rightContainer.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
            // Reads the live state from listView, which is why onGroupExpanded and
            // onGroupCollapsed call notifyDataSetChanged to redraw the arrow and summary.
            if (listView.isGroupExpanded(groupPosition)) {
                holder.indicatorIcon.setRotation(90);
                holder.summaryView.setVisibility(View.GONE);
            } else {
                holder.indicatorIcon.setRotation(0);
                //未展开的情况下显示第一章信息
                boolean hasChapter = downloadGroup.chapters.size() > 0;
                if (hasChapter) {
                    holder.summaryView.setVisibility(View.VISIBLE);
                    ChapterItem firstChapter = downloadGroup.chapters.get(0);
                    holder.summaryView.setText(firstChapter.getName());
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }
            }
            //文件夹checkbox
            if (downloadGroup.isAllDownloaded()) {
                //该分组已全部下载：显示已下载，checkbox隐藏
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(R.string.zx_downloaded);
                holder.checkBox.setVisibility(View.GONE);
            } else if (downloadGroup.getFreeType() == 1) {
                //全章免费，显示带选中态的checkbox
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(R.string.zx_free);
                holder.checkBox.setVisibility(View.VISIBLE);
                updateGroupCheckBox(holder.checkBox, downloadGroup);
            } else if (downloadGroup.getFreeType() == 2) {
                //部分免费，部分收费，显示带选中态的checkbox
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(R.string.zx_part_free);
                holder.checkBox.setVisibility(View.VISIBLE);
                updateGroupCheckBox(holder.checkBox, downloadGroup);
            } else {
                //全章收费，隐藏tip，显示带选中态的checkbox
                holder.tipView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                updateGroupCheckBox(holder.checkBox, downloadGroup);
            }
            // Set again on every bind so that a recycled row toggles the group at its current
            // position, not the one it was first built for.
            holder.leftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                }
            });
        }

        // The adapter changes no selection here; any change the listener makes shows up only after
        // a later rebind, such as one from notifyDataSetChanged.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupAction(groupPosition, downloadGroup);
                }
            }
        });
    }

    /**
     * Shows the state through the background drawable, not the checked flag. A value outside 1 to
     * 3 leaves the previous background in place.
     */
    private void updateGroupCheckBox(CheckBox checkBox, DownloadGroup downloadGroup) {
        switch (downloadGroup.getSelectState()) {
            case 1://全选
                checkBox.setBackgroundResource(R.drawable.zx_checkbox_selected);
                break;
            case 2://全不选
                checkBox.setBackgroundResource(R.drawable.zx_checkbox_normal);
                break;
            case 3://部分选
                checkBox.setBackgroundResource(R.drawable.zx_ic_checkbox_part);
                break;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = createChildView(context, groupPosition, childPosition, isLastChild, parent);
            View itemView = holder.itemView;
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        bindChildView(holder, groupPosition, childPosition, isLastChild, parent);

        return convertView;
    }

    private ChildViewHolder createChildView(Context context, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.zx_item_download_child, parent, false);
        return new ChildViewHolder(itemView);
    }

    private void bindChildView(ChildViewHolder holder, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
        ChapterItem chapterItem = (ChapterItem) getChild(groupPosition, childPosition);
        String title = chapterItem.getName();
        holder.nameView.setText(title);

        // Priority is downloaded, then free, then purchased, then paid. Only downloaded chapters
        // hide the checkbox; paid ones hide the tip.
        if (chapterItem.hasDownload()) {
            holder.checkBox.setVisibility(View.GONE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(R.string.zx_downloaded);
        } else if (chapterItem.isFree()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.tipView.setText(R.string.zx_free);
            holder.tipView.setVisibility(View.VISIBLE);
        } else if (chapterItem.hasParchased) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(R.string.zx_purchased);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.GONE);
        }

        // Checked only when selectable, so a recycled row never keeps a stale tick on a downloaded
        // chapter or while chargeBean is null.
        boolean checkable = isChildSelectable(groupPosition, childPosition);
        holder.checkBox.setChecked(checkable && chapterItem.isSelected());
        holder.checkBox.setEnabled(checkable);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        ChapterItem chapterItem = (ChapterItem) getChild(groupPosition, childPosition);
        // A chapter can be picked only if it is not yet downloaded and charge info has been
        // supplied.
        return !chapterItem.hasDownload() && chargeBean != null;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Rebinds every row so the group view picks up the new expansion state.
        notifyDataSetChanged();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        notifyDataSetChanged();
    }

    /**
     * Base holder that keeps the inflated row so getGroupView and getChildView can return it.
     */
    public static class ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class GroupViewHolder extends ViewHolder {
        private TextView nameView;
        private TextView tipView;
        private TextView summaryView;
        private ImageView indicatorIcon;
        private CheckBox checkBox;
        private ViewGroup leftContainer;
        private LinearLayout rightContainer;
        private TextView volumeNameView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            leftContainer = itemView.findViewById(R.id.download_list_group_item_left);
            indicatorIcon = itemView.findViewById(R.id.group_indicator_icon);
            nameView = itemView.findViewById(R.id.download_group_item_name);
            summaryView = itemView.findViewById(R.id.tv_summary);
            rightContainer = itemView.findViewById(R.id.download_list_group_item_right);
            tipView = itemView.findViewById(R.id.download_group_item_tip);
            checkBox = itemView.findViewById(R.id.download_group_item_checkbox);
            volumeNameView = itemView.findViewById(R.id.tv_volume_name);
        }
    }

    public static class ChildViewHolder extends ViewHolder {
        private TextView nameView;
        private ViewGroup container;
        private CheckBox checkBox;
        private TextView tipView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.download_chaper_item_container);
            nameView = itemView.findViewById(R.id.download_chapter_item_name);
            checkBox = itemView.findViewById(R.id.download_chapter_item_checkbox);
            tipView = itemView.findViewById(R.id.download_chapter_item_tip);
        }
    }

    /**
     * One volume of chapters plus helpers that read and change their selection. Apart from
     * getChildrenCount, code that uses a group calls chapters without a null check, so it must be
     * set before the group is shown.
     */
    public static class DownloadGroup {
        String title;
        /**
         * True marks a header-only group whose row shows just the volume name; it is unrelated to
         * ExpandableListView expansion.
         */
        boolean expanded;
        DownloadContract.DownloadView info;
        List<ChapterItem> chapters;

        public DownloadGroup(DownloadContract.DownloadView info) {
            this.info = info;
        }

        /**
         * Downloaded chapters are skipped, so a group whose chapters are all downloaded, or that
         * has none, counts as all selected.
         */
        public boolean isAllSelected() {
            boolean allSelected = true;
            for (ChapterItem item : chapters) {
                if (item.hasDownload()) {
                    continue;
                }
                if (!item.isSelected()) {
                    allSelected = false;
                    break;
                }
            }
            return allSelected;
        }

        //返回选中的状态
        public int getSelectState() {
            boolean isAllSelected = true;
            boolean noneSelected = true;
            for (ChapterItem item : chapters) {
                if (item.hasDownload()) {
                    continue;
                }
                if (item.isSelected()) {
                    noneSelected = false;
                } else {
                    isAllSelected = false;
                }
                if (!isAllSelected && !noneSelected) {
                    return 3;
                }
            }
            if (isAllSelected) {
                return 1;
            }
            return 2;
        }

        /**
         * An empty chapter list returns true.
         */
        public boolean isAllDownloaded() {
            for (ChapterItem item : chapters) {
                if (!item.hasDownload()) {
                    return false;
                }
            }
            return true;
        }

        //如果是1 表示全章免费
        public int getFreeType() {
            int type = 0;
            for (int i = 0; i < chapters.size(); i++) {
                ChapterItem item = chapters.get(i);
                if (i == 0) {
                    type = item.isFree() ? 1 : 3;
                } else if ((type == 1 && !item.isFree()) || (type == 3 && item.isFree())) {
                    return 2;
                }
            }
            return type;
        }

        /**
         * Downloaded chapters are left as they are, which is enough for getSelectState to report 1
         * afterwards.
         */
        public void selectAll() {
            for (ChapterItem item : chapters) {
                if (!item.hasDownload()) {
                    item.setSelected(true);
                }
            }
        }

        /**
         * Unlike selectAll, this also clears downloaded chapters.
         */
        public void clearSelection() {
            for (ChapterItem item : chapters) {
                item.setSelected(false);
            }
        }
    }

    public void setListener(GroupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the owning screen react to a group checkbox click, receiving both the position and the
     * group object.
     */
    public interface GroupActionListener {
        void onGroupAction(int groupPosition, DownloadGroup downloadGroup);
    }
}
