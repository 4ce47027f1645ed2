/*
 * Binds a flat list of recovered-file entries to four row layouts: date headers (type 1), square
 * image tiles (2), square video tiles with duration and thumbnail (3) and audio rows (4). convert
 * switches on the holder's view type, casts the item to the matching bean and fills only the
 * fields that have usable values. It then wires a click handler that drops rapid repeat clicks and
 * passes the holder and bean to the ClickListener set through setItemClickListener. Headers show
 * today or yesterday from formatRelativeDate and fall back to TimeUtil.formatDate for older days.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylerix.android.keepfile.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvitia.common.DisplayUtil;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.GlideUtils;
import com.pelrivik.android.base.utils.TimeUtil;
import com.pelrivik.android.keepfile.ui.filerecovery.bean.HeadBean;
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashAudioBean;
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashImageBean;
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashVedioBean;
import com.pelrivik.android.keepfile.ui.filerecovery.util.FileSizeUtil;
import com.pelrivik.android.keepfile.ui.filerecovery.util.ImageUtil;
import com.pelrivik.android.keepfile.ui.filerecovery.util.ShareTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ImageMultiItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Public and may be null; every click handler checks it before calling.
     */
    public ClickListener itemClickListener;

    public ImageMultiItemAdapter(List<MultiItemEntity> data) {
        super(data);
        new HashSet<>();
        //第一个参数分别对应数据中多种ItemType.第二个参数是相对应的layout文件
        addItemType(1, R.layout.item_trash_header);
        // convert casts without checking, so items of types 2, 3 and 4 must be TrashImageBean,
        // TrashVedioBean and TrashAudioBean respectively, or binding throws ClassCastException.
        addItemType(2, R.layout.item_trash_image);
        addItemType(3, R.layout.item_trash_vedio);
        addItemType(4, R.layout.item_trash_audio);
    }

    /**
     * 设置Item点击事件
     */
    public void setItemClickListener(ClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        Log.i("ImageMultiItemAdapter", "helper.getItemViewType() is:" + helper.getItemViewType());
        // The view type comes from the item's type through the registrations in the constructor;
        // an unregistered type falls to default and binds nothing.
        switch (helper.getItemViewType()) {
            case 1:
                try {
                    // Only the header case checks the item's class; a mismatch leaves the row
                    // unbound instead of throwing.
                    if (!(item instanceof HeadBean)) {
                        return;
                    }
                    HeadBean headBean = (HeadBean) item;
                    long modifyTime = headBean.modifyTime;
                    Log.i("ImageMultiItemAdapter", "modifyTime is:" + modifyTime);
                    // A zero or negative time leaves item_header_date unchanged.
                    if (modifyTime <= 0) {
                        return;
                    }

                    // The relative label is tried first; an empty result means the day is neither
                    // today nor yesterday, or the lookup failed.
                    String date = formatRelativeDate(modifyTime,getContext());
                    if(TextUtils.isEmpty(date)) {
                        date = TimeUtil.formatDate(modifyTime);
                        Log.i("ImageMultiItemAdapter", "date is:" + date);
                        // If the fallback also yields nothing, the header text is left unchanged.
                        if (TextUtils.isEmpty(date)) {
                            return;
                        }
                        helper.setText(R.id.item_header_date, date);
                    }
                    else{
                        helper.setText(R.id.item_header_date, date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                ViewGroup.LayoutParams layoutParams = ((ImageView)helper.getView(R.id.trash_image)).getLayoutParams();
                // The tile is forced square, a third of the screen width after subtracting 30dp;
                // for example, a 1080 px screen at density 3 gives (1080 - 90) / 3 = 330 px per
                // side.
                layoutParams.width = layoutParams.height = ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(30.0F))/3);
                TrashImageBean beanImage = (TrashImageBean)item;
                String path = beanImage.filePath;
                ImageView view = helper.getView(R.id.trash_image);
                GlideUtils.loadRandomPlaceholder(getContext(), path,view);
                long pictureSize = beanImage.fileSize;
                // A size of 0 or less clears size_tv.
                if(pictureSize > 0) {
                    helper.setText(R.id.size_tv, FileSizeUtil.INSTANCE.formatFileSize(pictureSize));
                } else {
                    helper.setText(R.id.size_tv, "");
                }
                // The listener is replaced on every bind and captures this bind's bean, so a
                // recycled view reports its current item.
                helper.getView(R.id.trash_image_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeat taps that CommonUtil.isFastClick judges too quick are dropped
                        // before the callback.
                        if (CommonUtil.isFastClick()) {
                            return;
                        }
                        Log.i("ImageMultiItemAdapter", "image is:" + beanImage.toString());
                        if (itemClickListener != null) {
                            itemClickListener.onImageClick(helper, beanImage);
                        }
                    }
                });
                break;
            case 3:
                ViewGroup.LayoutParams layoutParamsVedio = ((ImageView)helper.getView(R.id.trash_image)).getLayoutParams();
                // Video tiles use the same square sizing as image tiles, applied to the
                // trash_image view in the video layout.
                layoutParamsVedio.width = layoutParamsVedio.height = ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(30.0F))/3);
                TrashVedioBean beanVedio = (TrashVedioBean)item;
                String pathVedio = beanVedio.filePath;
                ImageView vedioView = helper.getView(R.id.trash_image);
                // An empty path skips both the duration label and the thumbnail, so size_tv and
                // the image stay as they were.
                if(!TextUtils.isEmpty(pathVedio)) {
                    int time = ImageUtil.getVideoDuration(pathVedio);
                    // A duration of 0 leaves size_tv untouched instead of formatting zero.
                    if(time == 0){
                        Log.i("ImageMultiItemAdapter", "time == 0 path" + beanVedio.filePath);
                    }
                    else{
                        String timeStr = ShareTimeUtil.Companion.formatDuration(time);
                        Log.i("ImageMultiItemAdapter", "timeStr is:" + timeStr);
                        helper.setText(R.id.size_tv,timeStr);
                    }
                    Log.i("ImageMultiItemAdapter", "vedio time is:" + time);
                    String thumbFilePath = beanVedio.thumbFilePath;
                    Log.i("ImageMultiItemAdapter", "thumbPath  is:" + thumbFilePath);
                    // The tile shows the stored thumbnail file; without one, no image is loaded
                    // for this row.
                    if(!TextUtils.isEmpty(thumbFilePath)){
                        if(vedioView != null) {
                            GlideUtils.loadRandomPlaceholder(getContext(),thumbFilePath, vedioView);
                        }
                    }
                }
                helper.getView(R.id.trash_vedio_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtil.isFastClick()) {
                            return;
                        }
                        Log.i("ImageMultiItemAdapter", "Vedio is:" + beanVedio.toString());
                        if (itemClickListener != null) {
                            itemClickListener.onVideoClick(helper, beanVedio);
                        }
                    }
                 });
                break;
            case 4:
                TrashAudioBean beanAudio = (TrashAudioBean)item;
                long audioSize = beanAudio.fileSize;
                // Unlike image tiles, a size of 0 or less leaves size_tv unchanged instead of
                // clearing it.
                if(audioSize >  0){
                    helper.setText(R.id.size_tv,FileSizeUtil.INSTANCE.formatFileSize(audioSize));
                }
                // A null or empty name leaves audio_name_tv unchanged.
                if( !TextUtils.isEmpty(beanAudio.name)) {
                    helper.setText(R.id.audio_name_tv, beanAudio.name);
                }
                helper.getView(R.id.trash_audio_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtil.isFastClick()) {
                            return;
                        }
                        Log.i("ImageMultiItemAdapter", "Vedio is:" + beanAudio.toString());
                        if (itemClickListener != null) {
                            itemClickListener.onAudioClick(helper, beanAudio);
                        }
                    }
                });
                break;
                default:
                    break;
        }
    }


    /**
     * Each callback receives the bound holder along with the bean, so a listener can reach the
     * row's views.
     */
    public interface ClickListener {

        void onVideoClick(BaseViewHolder helper, TrashVedioBean video);

        void onImageClick(BaseViewHolder helper, TrashImageBean image);

        void onAudioClick(BaseViewHolder helper, TrashAudioBean audio);
    }


    /**
     * Returns the localized today or yesterday string, or an empty string for any other day, a
     * null context or a parse failure; convert treats empty as a cue to use an absolute date.
     */
    public static String formatRelativeDate(long timestamp,Context mContext) {
        if (mContext == null) {
            return "";
        }
        // Formatting to yyyy-MM-dd and parsing back cuts both times to midnight in the default
        // time zone, so the difference counts calendar days rather than elapsed 24-hour spans.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timestamp);
        try {

            String oldTime = sdf.format(date);
            String sysTime = sdf.format(new Date());
            Date newData = sdf.parse(oldTime);
            Date sysData = sdf.parse(sysTime);
            long time = sysData.getTime() - newData.getTime();
            // For example, a file from 23:50 yesterday viewed at 00:10 today has midnights one day
            // apart, so days = 1 and the label is yesterday though only 20 minutes have passed;
            // the days < 1 test also catches negative values, so timestamps later than today are
            // labeled today.
            long days = time / (1000 * 60 * 60 * 24);
            // 判断时间 是否为今天
            if (days < 1) {
                Log.i("ImageMultiItemAdapter","is today");

                return mContext.getString(R.string.filepage_txt_today);
            }
            // 判断时间 是否为昨天
            if (days == 1) {
                Log.i("ImageMultiItemAdapter","is yesterday");

                return mContext.getString(R.string.Yesterday);
            }
            // Two or more days back falls through to the empty result.
            Log.i("ImageMultiItemAdapter", "no today no yesterday");
        } catch (Exception e) {
            Log.i("ImageMultiItemAdapter", "handleDate has error");
            e.printStackTrace();
        }
        return "";
    }
}
