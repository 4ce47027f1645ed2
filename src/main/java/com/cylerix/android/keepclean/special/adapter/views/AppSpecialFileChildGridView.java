/*
 * Binds one image or video entry into a cell of a three-column grid, and provides the app-icon
 * loader that this cell and the group header share. bind loads the thumbnail, size, collect mark
 * and choose mark, and passes taps to the listener with a tag that tells a whole-cell tap from a
 * checkbox tap. It also sets the cell's margins by column. loadAppIcon gets a package icon through
 * getAppIcon, which checks a static weak-reference cache first, then AppInstallReceiver, then the
 * PackageManager. A found icon is saved as a JPEG under the app's files directory and drawn with
 * rounded corners. If no icon is found, the saved JPEG is shown instead, cropped to a circle.
 */
package com.cylerix.android.keepclean.special.adapter.views;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cylerix.android.keepclean.adapter.expand.AbstractAdapterItem;
import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.bumptech.glide.Glide;
import com.syvitia.common.DisplayUtil;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.coustom.DensityUtil;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.ConvertUtils;
import com.pelrivik.android.base.utils.GlideUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppSpecialFileChildGridView extends AbstractAdapterItem {

    private BaseRecyclerAdapter.OnItemClickListener onItemClickListener;

    private View itemView;
    private ImageView mediaImage;
    private View videoIcon;
    private TextView videoTime;
    private ImageView collectIcon;
    private ImageView selectView;
    private View parentView;
    private ImageView appIcon;
    private int mode;

    /**
     * Folder for saved icons, each named after its package name plus ".jpg". The path is resolved
     * once when the class loads, so BaseApp must already be set up by then.
     */
    private static final String iconCacheDir = BaseApp.getInstance().getApplication().getFilesDir() + File.separator + "app_icon";
    /**
     * Static and keyed by package name. Weak references let the icons be garbage-collected, so a
     * lookup can find a cleared entry and fall through to a fresh load.
     */
    private static Map<String, WeakReference<Drawable> > drawableCache = new HashMap<>();

    public AppSpecialFileChildGridView(int mode) {

        this.mode = mode;
    }

    @Override
    public void initViews(View itemView) {
        // Kept so that bind can attach the whole-cell click listener to it.
        this.itemView = itemView;
        parentView = itemView.findViewById(R.id.parentView);
        mediaImage = itemView.findViewById(R.id.item_media);
        videoIcon = itemView.findViewById(R.id.item_video_icon);
        videoTime = itemView.findViewById(R.id.item_video_time);
        selectView = itemView.findViewById(R.id.item_select_media);
        collectIcon = itemView.findViewById(R.id.collectIcon);
        appIcon = itemView.findViewById(R.id.iv_app_icon);
    }

    @Override
    public void bind(Object itemEntity, int adapterPos, int position) {
        if (itemEntity instanceof Media) {
            // Each bind replaces both listeners so they capture the current entry and position.
            // The tag is set just before the callback so the listener can tell which part was
            // tapped.
            itemView.setOnClickListener(v -> {
                if (!CommonUtil.isFastDoubleClick()) {
                    v.setTag("TAG_VIEW");
                    // Uses the listener from setOnItemClickListener, which the adapter sets right
                    // after it creates the item.
                    this.onItemClickListener.onItemClick(v, itemEntity, adapterPos);
                }
            });
            selectView.setOnClickListener(v -> {
                if (!CommonUtil.isFastDoubleClick()) {
                    v.setTag("TAG_CHECKBOX");
                    this.onItemClickListener.onItemClick(v, itemEntity, adapterPos);
                }
            });
            Media media = (Media)itemEntity;
            GlideUtils.loadImage(media.path, mediaImage);

            if (media.isVideo()) {
                videoIcon.setVisibility(View.VISIBLE);
            }
            if (media.isImage()) {
                videoIcon.setVisibility(View.GONE);
            }
            // The field for the video's duration is given the entry's formatted file size.
            videoTime.setText(CleanUnitUtil.formatFileSize(media.size));
            collectIcon.setVisibility(media.checked ? View.VISIBLE : View.GONE);
            // The hidden flag drives the choose mark, while the checked flag above drives the
            // collect mark.
            if (media.hidden) {
                selectView.setImageResource(R.drawable.ic_choose);
            } else {
                selectView.setImageResource(R.drawable.ic_un_choose);
            }

            // In mode 1 the group header shows the app icon, so cells show their own only in other
            // modes. media.album is used as the package name.
            if (mode != 1) {
                appIcon.setVisibility(View.VISIBLE);
                AppSpecialFileChildGridView.loadAppIcon(appIcon, media.album, 6);
            }
            setMargins(position);
        }
    }

    /**
     * Saves the bitmap as a JPEG named after the given name in the icon cache directory,
     * unless that file already exists.
     */
    private static void saveBitmapToCache(Bitmap bitmap, String imgName) {
        // Ignores a null or recycled bitmap and an empty name. Because of the existence check, the
        // first saved copy of an icon is kept and never overwritten.
        if (bitmap != null && !bitmap.isRecycled() && !TextUtils.isEmpty(imgName)) {
            String tempFilePath = iconCacheDir + File.separator + imgName + ".jpg";
            File cachedIconFile = new File(tempFilePath);
            if (cachedIconFile.exists()) {
                return;
            }
            File fileDirectory = new File(iconCacheDir);
            if (!fileDirectory.exists()) {
                // If the folder can't be created, the icon is not saved, and loadAppIcon later has
                // no file to fall back on.
                if (!fileDirectory.mkdirs()) {
                    return;
                }
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cachedIconFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                // close is called here and again in finally. A second close on a FileOutputStream
                // has no effect.
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Draws the bitmap through a clamped shader into a rounded rectangle of the same size. The
     * corner radius is dp converted to pixels; for example, 6 dp becomes 18 px at a density of 3.
     */
    private static Bitmap roundBitmap(Bitmap bitmap, int dp) {
        if (bitmap == null) {
            return null;
        }
        Bitmap roundConcerImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
        Canvas canvas = new Canvas(roundConcerImage);
        Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = DisplayUtil.dpToPx(dp);
        canvas.drawRoundRect(rect, radius, radius, paint);
        return roundConcerImage;
    }

    /**
     * iconPath is a package name and serves both for the lookup and as the name of the cache file.
     * An exception from the lookup is printed and treated as no icon.
     */
    public static void loadAppIcon(ImageView icon, String iconPath, int radius) {
        Drawable drawable = null;
        try {
            drawable = getAppIcon(BaseApp.getInstance().getApplication().getPackageManager(), iconPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared first so that a recycled ImageView does not keep a previous package's icon when
        // nothing loads.
        icon.setImageDrawable(null);
        if (drawable != null) {
            // The saved copy is the unrounded source, so the fallback below shapes it with a
            // circle crop rather than rounded corners.
            Bitmap sourceBitmap = ConvertUtils.drawableToBitmap(drawable);
            // 把图标缓存起来
            saveBitmapToCache(sourceBitmap, iconPath);
            // 圆角图标
            Bitmap appBitmap = roundBitmap(sourceBitmap, radius);
            if (appBitmap != null) {
                icon.setImageBitmap(appBitmap);
            }
        } else if (!TextUtils.isEmpty(iconPath)) {
            // An empty iconPath skips this fallback, so the ImageView stays empty.
            String tempFilePath = iconCacheDir + File.separator + iconPath + ".jpg";
            File cachedIconFile = new File(tempFilePath);
            if (cachedIconFile.exists()) {
                try {
                    Glide.with(icon)
                            .asDrawable().circleCrop().load(cachedIconFile)
                            .into(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the cached icon if it is still reachable. Otherwise it asks AppInstallReceiver and
     * then the package's own resources, and returns null when none of these gives a drawable.
     */
    public static Drawable getAppIcon(PackageManager packageManager, String packageName) {
        Drawable appDrawable = null;
        WeakReference<Drawable> weakRefDrawable = drawableCache.get(packageName);
        if (weakRefDrawable != null) {
            Drawable drawable = weakRefDrawable.get();
            if (drawable != null) {
                return drawable;
            }
        }
        try {
            appDrawable = AppInstallReceiver.getAppIcon(packageName);

            if (appDrawable == null) {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // The outer catch turns that into a null result, so loadAppIcon falls back to the
                // saved file.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo == null || packageInfo.applicationInfo == null) {
                    return null;
                }
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                Resources packageRes = packageManager.getResourcesForApplication(packageName);
                if (packageRes != null) {
                    int iconInt = applicationInfo.icon;
                    try {
                        // A missing icon resource throws here. That exception is caught so the
                        // method can still return null normally.
                        appDrawable = packageRes.getDrawable(iconInt);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (appDrawable != null) {
            // Only found icons are cached, so a miss is looked up again on every call.
            drawableCache.put(packageName, new WeakReference<>(appDrawable));
        }
        return appDrawable;
    }

    @Override
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_select_media;
    }

    @Override
    public void release() {

    }

    /**
     * Column = position % 3; for example, position 4 gives column 1 with 9 dp on each side.
     * Columns 0 and 2 get 18 dp on their outer edge only, so every cell has 18 dp of margin in
     * total and the cells stay the same width. If the layout params are not grid params, the cast
     * fails, the error is printed and the margins stay as they were.
     */
    private void setMargins(int position) {
        int columnPos = position % 3;

        try {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) parentView.getLayoutParams();
            if (columnPos == 0) {
                lp.leftMargin = DensityUtil.dp2px(BaseApp.getInstance().getApplication(), 18);
                lp.rightMargin = 0;
            } else if (columnPos == 1) {
                lp.leftMargin = DensityUtil.dp2px(BaseApp.getInstance().getApplication(), 9);
                lp.rightMargin = DensityUtil.dp2px(BaseApp.getInstance().getApplication(), 9);
            } else if (columnPos == 2) {
                lp.leftMargin = 0;
                lp.rightMargin = DensityUtil.dp2px(BaseApp.getInstance().getApplication(), 18);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
