/*
 * Shows wake files in a sectioned list with pinned headers, where each list row holds four grid
 * cells. initIndex sorts the supplied list newest first by system time. It then groups the files
 * by their add-time string into an ordered key list plus a map of per-key lists. The section and
 * item getters read only those two structures, so they must be rebuilt through
 * notifyDataSetChanged(true) whenever the list changes. getItemView maps a row to four item
 * indexes, loads photos through the image loader and shows fixed images for other file types.
 * Click handling and select-marker visibility come from the setters.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeFileInfoVo;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.view.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Section positions seen by SectionedBaseAdapter are rows of four cells rather than single files,
 * while getItem and the click listener work in item indexes within a section.
 */
public class PinnedHeaderListViewWakeAdapter extends SectionedBaseAdapter {
    /**
     * Cells per list row: it sets the row count, the number of child views inflated per row and
     * the row-to-item index mapping, so all three change together.
     */
    private static final int CHILD_COUNT_IN_ROW = 4;
    /**
     * When true, each shown cell displays its select marker unless the file's state hides it;
     * setTagVisible changes it and also redraws the list.
     */
    private boolean isVisibleTag = false;
    BitmapFactory.Options options = new BitmapFactory.Options();
    private final DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.record_photo_default) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.record_photo_default) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
            .considerExifParams(true)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
            .build();
    private final DisplayImageOptions videoOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.record_video_default) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.record_video_default) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.record_video_default) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
            .considerExifParams(true)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .build();
    private final Context mContext;
    /**
     * The caller's list is kept by reference and sorted in place by initIndex, so the caller sees
     * the new order, and later edits to it take effect after notifyDataSetChanged(true).
     */
    private final List<WakeFileInfoVo> mPhotoList;
    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;
    /**
     * Maps each add-time key to its files in sorted order; initIndex replaces it with a new map
     * each time, so keys no longer present drop out.
     */
    private Map<String, List<WakeFileInfoVo>> mPhotoMap;
    /**
     * Section keys in order of first appearance in the sorted list, giving the section index used
     * by every lookup; e.g. keys A, A, B, A yield sections A then B, with A holding three files.
     */
    private List<String> mSectionList;
    private OnItemTagClickListener mItemTagClickListener = null;
    private OnItemClickListener mItemClickListener = null;

    public PinnedHeaderListViewWakeAdapter(Context context, ImageLoader imageLoader,
                                           List<WakeFileInfoVo> photoList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mPhotoList = photoList;
        this.mImageLoader = imageLoader;
        // The index has to exist before the list view asks for section or row counts.
        initIndex();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setOnItemTagClickListener(OnItemTagClickListener itemTagClickListener) {
        this.mItemTagClickListener = itemTagClickListener;
    }

    public void setTagVisible(boolean visbleTag) {
        isVisibleTag = visbleTag;
        notifyDataSetChanged(true);
    }

    /**
     * Pass true after the backing list gained, lost or reordered items; false only redraws, which
     * suffices when only fields of the same objects, such as file state, changed.
     */
    public void notifyDataSetChanged(boolean isUpdatePhotoList) {
        if (isUpdatePhotoList) {
            initIndex();
        }
        super.notifyDataSetChanged();
    }

    /**
     * 构造 Map<key, List<WakeFileInfoVo>> 数据
     */
    private void initIndex() {
        mPhotoMap = new HashMap<>();
        // The comparator compares rhs to lhs, so the order is descending by system time.
        Collections.sort(mPhotoList, new Comparator<WakeFileInfoVo>() {
            @Override
            public int compare(WakeFileInfoVo lhs, WakeFileInfoVo rhs) {
                return rhs.getSysTime().compareTo(lhs.getSysTime());
            }
        });

        mSectionList = new ArrayList<>();

        for (int i = 0; i < mPhotoList.size(); i++) {
            WakeFileInfoVo fileInfoVo = mPhotoList.get(i);
            String sectionName = fileInfoVo.getAddTime();
            List<WakeFileInfoVo> tempPhotoList;
            // The first file with a new key opens a section, so sections follow the order of each
            // key's newest file.
            if (!mPhotoMap.containsKey(sectionName)) {
                mSectionList.add(sectionName);
                tempPhotoList = new ArrayList<>();
                mPhotoMap.put(sectionName, tempPhotoList);
            } else {
                tempPhotoList = mPhotoMap.get(sectionName);
            }
            tempPhotoList.add(fileInfoVo);
        }

    }

    @Override
    public WakeFileInfoVo getItem(int section, int position) {
        // Position is an item index within the section, not a list row; getItemView converts rows
        // into these indexes.
        return mPhotoMap.get(mSectionList.get(section)).get(position);
    }

    public List<WakeFileInfoVo> getItemList(int section) {
        // Returns the map's own list, so changes made through it alter the adapter's data without
        // a rebuild.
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
        // Rounds up to whole rows: 9 files give 9/4 = 2 with remainder 1, so 3 rows; 8 files give
        // exactly 2. A section only exists once a file has been added to it, so the count is at
        // least 1.
        return count % CHILD_COUNT_IN_ROW == 0 ? count / CHILD_COUNT_IN_ROW : (count / CHILD_COUNT_IN_ROW + 1);
    }

    @Override
    public View getItemView(final int section, int position, View convertView, ViewGroup parent) {
        // A row view is inflated once with four cells; a recycled row keeps its cells and their
        // holders, so binding below only changes content and visibility.
        LinearLayout ll;
        //判断是否有缓存的convertView
        if (convertView == null) {
            //无缓存convertView，重新创建
            convertView = mInflater.inflate(R.layout.record_transfer_expend_row, null);
            ll = (LinearLayout) convertView;
            //直接设置权重为1，子View的布局宽度设为0，能自动均分屏幕
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT);
            childParams.weight = 1;

            //生成子View
            for (int i = 0; i < CHILD_COUNT_IN_ROW; i++) {
                View childItemView = mInflater.inflate(R.layout.wake_transfer_grid_item_picture, null);
                ll.addView(childItemView, childParams);
                //ViewHolder绑定子View组件
                ViewHolder holder = new ViewHolder();
                holder.photoIv = (ImageView) childItemView.findViewById(R.id.iv_grid_item_icon);
                holder.selectTagIv = (ImageView) childItemView.findViewById(R.id.iv_item_select_tag);
                holder.fileSizeTv = (TextView) childItemView.findViewById(R.id.tv_file_size);
                holder.tagV = (ImageView) childItemView.findViewById(R.id.v_file_tag);
                // The holder is stored on each cell, not on the row, so binding reads it from the
                // child view.
                childItemView.setTag(holder);
            }
        }
        ll = (LinearLayout) convertView;
        // First item index of this row: row 2 starts at item 8 and covers items 8 to 11.
        int childIndex = position * CHILD_COUNT_IN_ROW;
        for (int i = 0; i < CHILD_COUNT_IN_ROW; i++) {
            final View hv = ll.getChildAt(i);
            final int realChildPostion = childIndex + i;
            // Cells past the section's end stay in the row but become INVISIBLE, which keeps their
            // width so the shown cells stay the same size; e.g. with 9 files, row 2 shows only
            // cell 0.
            if (realChildPostion < mPhotoMap.get(mSectionList.get(section)).size()) {
                hv.setVisibility(View.VISIBLE);
                // The click listener is replaced on every bind, so a recycled cell reports its
                // current section and item index rather than those of the item it showed before.
                final ViewHolder holder = (ViewHolder) hv.getTag();
                //设置子View点击事件的监听器
                hv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so a listener set after
                        // binding still receives clicks.
                        if (mItemClickListener != null) {
                            mItemClickListener
                                    .onItemClicked(v, section, realChildPostion);
                        }
                    }
                });

                WakeFileInfoVo imageVo = getItem(section, realChildPostion);
                // Marker visibility is set first; the file-state branch below may hide it again.
                if (isVisibleTag) {
                    holder.selectTagIv.setVisibility(View.VISIBLE);
                } else {
                    holder.selectTagIv.setVisibility(View.GONE);
                }
                // File type 0 loads the big-picture URL into the cell; type 1 and any other value
                // show a fixed image instead.
                if (imageVo.getFileType() == 0) {
                    holder.tagV.setBackgroundResource(R.drawable.icon_wake_photo);
                    mImageLoader.displayImage(imageVo.getBigPicUrl(), holder.photoIv, photoOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LogTool.e("PinnedHeaderListViewWakeAdapter", "-big-------onLoadingFailed------failReason = " + failReason);
                            // Only this cell is redrawn, showing the fail image from photoOptions.
                            view.invalidate();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            LogTool.e("PinnedHeaderListViewWakeAdapter", "-big------onLoadingComplete------ loadedImage= " + loadedImage);

                            // Scales and centre-crops the loaded image to a square one third of
                            // its width, e.g. 1920 wide gives 640 by 640, and puts that in place
                            // of the loader's bitmap.
                            Bitmap bitmap = ThumbnailUtils.extractThumbnail(loadedImage, loadedImage.getWidth() / 3, loadedImage.getWidth() / 3);
                            LogTool.e("PinnedHeaderListViewWakeAdapter", "-big---onLoadingComplete------ bitmap= " + bitmap);
                            ((ImageView) view).setImageBitmap(bitmap);
                            view.invalidate();

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    LogTool.e("PinnedHeaderListViewFileAdapter", "filePath = " + imageVo.getBigPicUrl());
                } else if (imageVo.getFileType() == 1) {
                    holder.tagV.setBackgroundResource(R.drawable.icon_wake_video);
                    // Cancels any load still pending for this recycled ImageView, so a photo
                    // requested for its earlier item cannot land over the placeholder.
                    mImageLoader.cancelDisplayTask(holder.photoIv);
                    holder.photoIv.setImageResource(R.drawable.record_video_default);
                } else {
                    holder.tagV.setVisibility(View.GONE);
                    mImageLoader.cancelDisplayTask(holder.photoIv);
                    holder.photoIv.setImageResource(R.drawable.ic_launcher);
                }

                // Turns the byte count into a short human-readable size with a unit.
                holder.fileSizeTv.setText(Formatter.formatShortFileSize(mContext, imageVo.getFileSize()));
                // 1002: 已选中, 1003: 隐藏选择标记
                if (imageVo.getFileState() == WakeFileInfoVo.FILE_STATE_SELECTED) {
                    holder.selectTagIv.setBackgroundResource(R.drawable.record_select_tag_selected);
                    holder.selectTagIv.setTag(R.id.tag_key_item_select, true);
                } else if (imageVo.getFileState() == WakeFileInfoVo.FILE_STATE_UNENABLE) {
                    holder.selectTagIv.setVisibility(View.GONE);
                    holder.selectTagIv.setTag(R.id.tag_key_item_select, false);
                } else {
                    holder.selectTagIv.setBackgroundResource(R.drawable.record_select_tag_normal);
                    holder.selectTagIv.setTag(R.id.tag_key_item_select, false);
                }
            } else {
                hv.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.record_transfer_tab_photo_grid_header, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.tv_camera_header_date);
            holder.count = (TextView) convertView.findViewById(R.id.tv_camera_header_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header text is the section key itself; the count is of files in the section, not of
        // rows.
        holder.date.setText(mSectionList.get(section));
        holder.count.setText(mContext.getString(R.string.record_brower_photo_header_count, mPhotoMap.get(mSectionList.get(section)).size()));
        return convertView;
    }

    public class HeaderViewHolder {
        TextView date;
        TextView count;
    }

    /**
     * One holder per grid cell, attached to that cell's view, not to the row.
     */
    public class ViewHolder {
        ImageView photoIv;
        ImageView tagV;
        ImageView selectTagIv;
        TextView fileSizeTv;

    }

    public interface OnItemClickListener {
        /**
         * section and atPosition form the item's index pair as accepted by getItem, not a list
         * row.
         */
        void onItemClicked(View item, int section, int atPosition);
    }

    public interface OnItemTagClickListener {
        void onItemTagClicked(View item, int section, int atPosition);
    }
}
