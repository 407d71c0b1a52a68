/*
 * Shows file records as a sectioned grid with four cells per row, grouped by add-time string with
 * the newest first. While binding, it also updates each item's file state from the database. For
 * each photo or video cell, getItemView calls DBService.queryExistFileByName. A true result sets
 * the item to the unenable state; an unenable item that gets false goes back to normal. Only then
 * is the selection marker chosen. Photos load straight from their file path with memory and disk
 * caching, while videos always show a fixed default picture. mSectionList and mPhotoMap must be
 * rebuilt through notifyDataSetChanged(true) after the list changes.
 */
package com.lanravik.imhereobdsmartbox.record.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.db.DBService;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.view.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinnedHeaderListViewFileAdapter extends SectionedBaseAdapter {

    private final ImageLoader mImageLoader;

    private final Context mContext;

    /**
     * This is the caller's own list object; initIndex sorts it in place.
     */
    private final List<FileInfoVo> mPhotoList;

    /**
     * Maps each add-time key to its items in sorted order; initIndex replaces the whole map.
     */
    private Map<String, List<FileInfoVo>> mPhotoMap;

    /**
     * Holds the section keys in order of first appearance in the sorted list, so the newest
     * section comes first.
     */
    private List<String> mSectionList;

    private final LayoutInflater mInflater;

    /**
     * Sets the cells per row; the row count and the cell index arithmetic in getItemView both
     * depend on it.
     */
    private static final int CHILD_COUNT_IN_ROW = 4;

    private boolean isVisibleTag = false;

    /**
     * These options keep decoded bitmaps in memory as well as on disk.
     * resetViewBeforeLoading(false) leaves a recycled ImageView's old picture in place until the
     * new one arrives.
     */
    private final DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.record_photo_default).showImageOnFail(R.drawable.record_photo_default)
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();

    /**
     * Mirrors the photo options, and also shows the default video drawable while loading.
     */
    private final DisplayImageOptions videoOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.record_video_default).showImageForEmptyUri(R.drawable.record_video_default)
            .showImageOnFail(R.drawable.record_video_default).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(false).build();

    private OnItemTagClickListener mItemTagClickListener = null;

    private OnItemClickListener mItemClickListener = null;

    /**
     * Builds the index immediately. The list must be non-null, and each item needs a non-null add
     * time for the sort.
     */
    public PinnedHeaderListViewFileAdapter(Context context, ImageLoader imageLoader, List<FileInfoVo> pictures) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mPhotoList = pictures;
        this.mImageLoader = imageLoader;

        initIndex();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnItemTagClickListener(OnItemTagClickListener mItemTagClickListener) {
        this.mItemTagClickListener = mItemTagClickListener;
    }

    /**
     * Rebuilds the index as well, so list changes since the last rebuild show up together with the
     * new marker visibility.
     */
    public void setTagVisible(boolean isVisible) {
        this.isVisibleTag = isVisible;
        notifyDataSetChanged(true);
    }

    /**
     * Synchronized on the adapter, so rebuilds made through this method run one at a time. True
     * rebuilds the index; false redraws with the current groupings.
     */
    public synchronized void notifyDataSetChanged(boolean isLoaded) {
        if (isLoaded) {
            initIndex();
        }
        super.notifyDataSetChanged();
    }

    private void initIndex() {
        mPhotoMap = new HashMap<String, List<FileInfoVo>>();

        // Sorts add-time strings in descending order. The sort is stable, so items with equal
        // times keep their relative order.
        Collections.sort(mPhotoList, new Comparator<FileInfoVo>() {
            @Override
            public int compare(FileInfoVo o1, FileInfoVo o2) {
                return o2.getAddTime().compareTo(o1.getAddTime());
            }
        });

        // 按日期将图片分类
        mSectionList = new ArrayList<String>();
        // First sight of a key appends a new section; later items with that key join its list.
        // Example: sorted times B, B, A become sections [B, A] holding 2 and 1 items.
        for (int i = 0; i < mPhotoList.size(); i++) {
            FileInfoVo fileInfoVo = mPhotoList.get(i);
            String sectionName = fileInfoVo.getAddTime();

            List<FileInfoVo> tempPhotoList;
            if (!mPhotoMap.containsKey(sectionName)) {
                mSectionList.add(sectionName);
                tempPhotoList = new ArrayList<FileInfoVo>();
                mPhotoMap.put(sectionName, tempPhotoList);
            } else {
                tempPhotoList = mPhotoMap.get(sectionName);
            }
            tempPhotoList.add(fileInfoVo);
        }

    }

    public void refreshFileInfo() {
    }

    @Override
    public FileInfoVo getItem(int section, int position) {
        // position is the item index inside the section, not the row index passed to getItemView.
        return mPhotoMap.get(mSectionList.get(section)).get(position);
    }

    /**
     * Returns the live list from mPhotoMap rather than a copy.
     */
    public List<FileInfoVo> getItemList(int section) {
        return mPhotoMap.get(mSectionList.get(section));
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return mSectionList.size();
    }

    @Override
    public int getCountForSection(int section) {
        int count = mPhotoMap.get(mSectionList.get(section)).size();
        // Rounds up to whole rows of four: 5 items give 5/4 + 1 = 2 rows, and 4 items give exactly
        // 1.
        return count % CHILD_COUNT_IN_ROW == 0 ? count / CHILD_COUNT_IN_ROW : count / CHILD_COUNT_IN_ROW + 1;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        // A new row gets four equal-weight cells, each tagged with its ViewHolder. Recycled rows
        // are expected to have this same shape.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.record_transfer_expend_row, null);
            LinearLayout ll = (LinearLayout) convertView;
            LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            childLayoutParams.weight = 1;
            for (int i = 0; i < CHILD_COUNT_IN_ROW; i++) {
                View childView = mInflater.inflate(R.layout.record_transfer_grid_item_picture, null);
                ll.addView(childView, childLayoutParams);

                ViewHolder childViewHolder = new ViewHolder();
                childViewHolder.photoIv = (ImageView) childView.findViewById(R.id.iv_grid_item_icon);
                childViewHolder.selectTagIv = (ImageView) childView.findViewById(R.id.iv_item_select_tag);
                childViewHolder.fileSizeTv = (TextView) childView.findViewById(R.id.tv_file_size);
                childViewHolder.tagV = (ImageView) childView.findViewById(R.id.v_file_tag);

                childView.setTag(childViewHolder);
            }
        }

        LinearLayout ll = (LinearLayout) convertView;
        // The row index becomes item indexes: row 1 covers items 4 to 7. Cells past the section's
        // item count are hidden below.
        int currStartPostion = position * CHILD_COUNT_IN_ROW;
        for (int i = 0; i < CHILD_COUNT_IN_ROW; i++) {
            View childView = ll.getChildAt(i);
            final int realChildPostion = currStartPostion + i;
            if (realChildPostion < mPhotoMap.get(mSectionList.get(section)).size()) {
                childView.setVisibility(View.VISIBLE);
                ViewHolder childViewHolder = (ViewHolder) childView.getTag();
                // A fresh listener on each bind ties the recycled cell to the item index it now
                // shows.
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClicked(v, section, realChildPostion);
                        }
                    }
                });

                final FileInfoVo imageVo = getItem(section, realChildPostion);

                if (isVisibleTag) {
                    childViewHolder.selectTagIv.setVisibility(View.VISIBLE);
                } else {
                    childViewHolder.selectTagIv.setVisibility(View.GONE);
                }

                // 类型：图片或视频
                childViewHolder.photoIv.setBackgroundResource(0);
                // The photo lookup uses the file name unchanged. A hit marks the item unenable
                // even if it was selected. With no hit, only an unenable item is reset to normal,
                // so other states such as selected are kept. The item object is changed during
                // binding, so its state follows the database each time the cell is drawn.
                if (imageVo.getFileType() == 1) {
                    // 已下载
                    if (DBService.getInstance().queryExistFileByName(imageVo.getFileName())) {
                        imageVo.setFileState(FileInfoVo.FILE_STATE_UNENABLE);
                    } else if (imageVo.getFileState() == FileInfoVo.FILE_STATE_UNENABLE) {
                        imageVo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
                    }
                    if (imageVo.getDataThree() != null && imageVo.getDataThree().equalsIgnoreCase("rear")) {
                        childViewHolder.tagV.setBackgroundResource(R.drawable.icon_record_photo_rear);
                    } else {
                        childViewHolder.tagV.setBackgroundResource(R.drawable.icon_record_photo_front);
                    }
                    mImageLoader.displayImage(imageVo.getFilePath(), childViewHolder.photoIv, photoOptions);
                    LogTool.e("PinnedHeaderListViewFileAdapter", "filePath = " + imageVo.getFilePath());
                } else if (imageVo.getFileType() == 2) {
                    // The video lookup swaps the extension for .mp4, so "clip.avi" is checked as
                    // "clip.mp4". The name needs a dot: with none, lastIndexOf returns -1 and
                    // substring(0, -1) throws.
                    if (DBService.getInstance().queryExistFileByName(
                            imageVo.getFileName().substring(0, imageVo.getFileName().lastIndexOf(".")) + ".mp4")) {
                        imageVo.setFileState(FileInfoVo.FILE_STATE_UNENABLE);
                    } else if (imageVo.getFileState() == FileInfoVo.FILE_STATE_UNENABLE) {
                        imageVo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
                    }
                    if (imageVo.getDataThree() != null && imageVo.getDataThree().equalsIgnoreCase("rear")) {
                        childViewHolder.tagV.setBackgroundResource(R.drawable.icon_record_video_rear);
                    } else {
                        childViewHolder.tagV.setBackgroundResource(R.drawable.icon_record_video_front);
                    }
                    // Cancels any load still pending on this recycled ImageView so it cannot
                    // overwrite the fixed default video picture set next.
                    mImageLoader.cancelDisplayTask(childViewHolder.photoIv);
                    childViewHolder.photoIv.setImageResource(R.drawable.record_video_default);
                }

                // Shows the byte count as a short human-readable size in the context's locale.
                childViewHolder.fileSizeTv.setText(Formatter.formatShortFileSize(mContext, imageVo.getFileSize()));

                // 标记选中状态：1002 已选中，1003 已下载
                if (imageVo.getFileState() == FileInfoVo.FILE_STATE_SELECTED) {
                    // This runs after both the visibility step and the database sync, so an item
                    // just marked unenable has its marker hidden. The boolean under
                    // tag_key_item_select records whether the cell is selected.
                    childViewHolder.selectTagIv.setBackgroundResource(R.drawable.record_select_tag_selected);
                    childViewHolder.selectTagIv.setTag(R.id.tag_key_item_select, true);
                } else if (imageVo.getFileState() == FileInfoVo.FILE_STATE_UNENABLE) {
                    childViewHolder.selectTagIv.setVisibility(View.GONE);
                    childViewHolder.selectTagIv.setTag(R.id.tag_key_item_select, false);
                } else {
                    childViewHolder.selectTagIv.setBackgroundResource(R.drawable.record_select_tag_normal);
                    childViewHolder.selectTagIv.setTag(R.id.tag_key_item_select, false);
                }
            } else {
                // INVISIBLE keeps the cell's quarter width, so the filled cells of a short last
                // row keep their size.
                childView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.record_transfer_tab_photo_grid_header, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.tv_camera_header_date);
            holder.count = (TextView) convertView.findViewById(R.id.tv_camera_header_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Shows the section key as the date and the section's item count, not its row count,
        // through the formatted string resource.
        holder.date.setText(mSectionList.get(section));
        holder.count.setText(mContext.getString(R.string.record_brower_photo_header_count, mPhotoMap.get(mSectionList
                .get(section)).size()));

        return convertView;
    }

    public interface OnItemTagClickListener {
        void onItemTagClicked(View view, int groupPosition, int childPosition);
    }

    /**
     * Called with the section index and the item index inside that section, matching getItem.
     */
    public interface OnItemClickListener {
        void onItemClicked(View view, int groupPosition, int childPosition);
    }

    /**
     * Holds the header's views and is kept as the header view's tag, so reuse skips findViewById.
     */
    public class HeaderViewHolder {
        TextView date;

        TextView count;
    }

    /**
     * Holds the views of one grid cell, each attached to its own cell through setTag.
     */
    public class ViewHolder {
        ImageView photoIv;

        ImageView selectTagIv;

        TextView fileSizeTv;

        ImageView tagV;
    }
}
