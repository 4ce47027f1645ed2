/*
 * Connects the new special-clean screen's layout to its activity. The constructor looks up every
 * view by id, stores it in the activity's fields, and wires six of them to the activity's onClick
 * through debounced listeners. The views that get listeners are also kept in this binder's own
 * fields, because unbind needs them to detach those listeners after the activity's fields have
 * been nulled. unbind may run only once per binder; a second call throws because the target
 * reference is already cleared.
 */
package com.cylerix.android.keepclean.special.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepclean.special.widget.CarouselView;
import com.cylerix.android.keepfile.R;

public class AppSpecialCleanNewActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is non-null from construction until unbind, and its null value is what
   * marks the bindings as cleared.
   */
  private AppSpecialCleanNewActivity target;

  /**
   * Kept only so unbind can remove the clear button's click listener; the same holds for the four
   * type layouts and the useless-file row below.
   */
  private View btnClearView;

  private View lyImgView;

  private View lyVideoView;

  private View lyAudioView;

  private View lyFileView;

  private View uselessFileView;

  /**
   * Must run on the UI thread with a source view whose hierarchy holds every id below. The
   * required lookups throw an IllegalStateException naming the field when an id is missing, and
   * the typed variants also fail when the view has another class. A layout change that drops or
   * retypes one of these views therefore breaks the screen at bind time.
   */
  @UiThread
  public AppSpecialCleanNewActivity_ViewBinding(AppSpecialCleanNewActivity target, View source) {
    this.target = target;

    target.tvTrash = Utils.findRequiredViewAsType(source, R.id.trash_total_size, "field 'tvTrash'", TextView.class);
    target.tvTrashType = Utils.findRequiredViewAsType(source, R.id.trash_size_type, "field 'tvTrashType'", TextView.class);
    target.tvRamFreeSize = Utils.findRequiredViewAsType(source, R.id.trash_free_size, "field 'tvRamFreeSize'", TextView.class);
    target.tvTrashSize = Utils.findRequiredViewAsType(source, R.id.trash_file_size, "field 'tvTrashSize'", TextView.class);
    target.tvImgFileType = Utils.findRequiredViewAsType(source, R.id.type_pic_size, "field 'tvImgFileType'", TextView.class);
    target.tvVideoFileType = Utils.findRequiredViewAsType(source, R.id.type_video_size, "field 'tvVideoFileType'", TextView.class);
    target.tvOhterFileType = Utils.findRequiredViewAsType(source, R.id.type_file_size, "field 'tvOhterFileType'", TextView.class);
    target.tvAudioFileType = Utils.findRequiredViewAsType(source, R.id.type_voice_size, "field 'tvAudioFileType'", TextView.class);

    target.typeImgDesc = Utils.findRequiredViewAsType(source, R.id.type_pic_desc, "field 'typeImgDesc'", TextView.class);
    target.typeVideoDesc = Utils.findRequiredViewAsType(source, R.id.type_video_desc, "field 'typeVideoDesc'", TextView.class);
    target.typeVoiceDesc = Utils.findRequiredViewAsType(source, R.id.type_voice_desc, "field 'typeVoiceDesc'", TextView.class);
    target.typeFileDesc = Utils.findRequiredViewAsType(source, R.id.type_file_desc, "field 'typeFileDesc'", TextView.class);

    target.recyclerViewTypePic = Utils.findRequiredViewAsType(source, R.id.recyclerViewTypePic, "field 'recyclerViewTypePic'", RecyclerView.class);
    target.recyclerViewTypeVideo = Utils.findRequiredViewAsType(source, R.id.recyclerViewTypeVideo, "field 'recyclerViewTypeVideo'", RecyclerView.class);

    View view;
    // Clickable views are fetched as plain View first and cast separately, so the uncast reference
    // can both be saved for unbind and receive the listener.
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'tvBtnClear' and method 'onClick'");
    target.tvBtnClear = Utils.castView(view, R.id.btn_clear, "field 'tvBtnClear'", TextView.class);
    btnClearView = view;
    // The debouncing listener ignores clicks that arrive before the previous click's re-enable
    // step has run on the main thread, so a fast double tap reaches onClick only once. The
    // anonymous class captures the activity, which is why unbind must drop it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.vgResult = Utils.findRequiredViewAsType(source, R.id.vg_result, "field 'vgResult'", ScrollView.class);
    // Bound as a plain View with no cast, so the layout may use any view class for this id; the
    // same applies to ad_divider.
    target.cl_anim = Utils.findRequiredView(source, R.id.cl_anim, "field 'cl_anim'");
    target.lat_anim = Utils.findRequiredViewAsType(source, R.id.lat_anim, "field 'lat_anim'", LottieAnimationView.class);
    target.tv_clean_title = Utils.findRequiredViewAsType(source, R.id.tv_clean_title, "field 'tv_clean_title'", TextView.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.carouselView = Utils.findRequiredViewAsType(source, R.id.carouselView, "field 'carouselView'", CarouselView.class);

    // The four type rows for images, video, audio and files all forward to the same onClick, which
    // receives the clicked view so it can tell them apart.
    view = Utils.findRequiredView(source, R.id.type_pic_layout, "field 'lyImg' and method 'onClick'");
    target.lyImg = Utils.castView(view, R.id.type_pic_layout, "field 'lyImg'", ViewGroup.class);
    lyImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.type_video_layout, "field 'lyVideo' and method 'onClick'");
    target.lyVideo = Utils.castView(view, R.id.type_video_layout, "field 'lyVideo'", ViewGroup.class);
    lyVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.type_voice_layout, "field 'lyAudio' and method 'onClick'");
    target.lyAudio = Utils.castView(view, R.id.type_voice_layout, "field 'lyAudio'", ViewGroup.class);
    lyAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.type_file_layout, "field 'lyFile' and method 'onClick'");
    target.lyFile = Utils.castView(view, R.id.type_file_layout, "field 'lyFile'", ViewGroup.class);
    lyFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.vgClean = Utils.findRequiredViewAsType(source, R.id.ll_clean, "field 'vgClean'", ViewGroup.class);
    target.mLayoutUselessAppList = Utils.findRequiredViewAsType(source, R.id.layout_useless_app_list, "field 'mLayoutUselessAppList'", LinearLayout.class);

    target.ivUselessFileSelect = Utils.findRequiredViewAsType(source, R.id.uselessFileSelect, "field 'ivUselessFileSelect'", ImageView.class);
    // uselessFileLayout is assigned without castView, so the target field takes whatever View the
    // layout has under this id.
    view = Utils.findRequiredView(source, R.id.uselessFileLayout, "field 'uselessFileLayout' and method 'onClick'");
    target.uselessFileLayout = view;
    uselessFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ly_new_ad = Utils.findRequiredViewAsType(source, R.id.ly_new_ad, "field 'ly_new_ad'", ViewGroup.class);
    target.ad_divider = Utils.findRequiredView(source, R.id.ad_divider, "field 'ad_divider'");

  }

  /**
   * Clears every field set by the constructor and detaches the six listeners. Because the
   * activity's fields are nulled first, the listeners are removed through this binder's own saved
   * views.
   */
  @Override
  @CallSuper
  public void unbind() {
    AppSpecialCleanNewActivity target = this.target;
    // A second call fails here, since the first call set target to null on the next line before
    // doing anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTrash = null;
    target.tvTrashType = null;
    target.tvRamFreeSize = null;
    target.tvTrashSize = null;
    target.tvImgFileType = null;
    target.tvVideoFileType = null;
    target.tvOhterFileType = null;
    target.tvAudioFileType = null;
    target.typeImgDesc = null;
    target.typeVideoDesc = null;
    target.typeVoiceDesc = null;
    target.typeFileDesc = null;
    target.recyclerViewTypePic = null;
    target.recyclerViewTypeVideo = null;
    target.tvBtnClear = null;
    target.vgResult = null;
    target.cl_anim = null;
    target.lat_anim = null;
    target.tv_clean_title = null;
    target.iv_icon = null;
    target.carouselView = null;
    target.lyImg = null;
    target.lyVideo = null;
    target.lyAudio = null;
    target.lyFile = null;
    target.vgClean = null;
    target.mLayoutUselessAppList = null;
    target.ivUselessFileSelect = null;
    target.uselessFileLayout = null;
    target.ly_new_ad = null;
    target.ad_divider = null;


    // Removing each listener releases the reference its anonymous class holds to the activity, so
    // views that outlive the activity do not keep it reachable.
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    lyImgView.setOnClickListener(null);
    lyImgView = null;
    lyVideoView.setOnClickListener(null);
    lyVideoView = null;
    lyAudioView.setOnClickListener(null);
    lyAudioView = null;
    lyFileView.setOnClickListener(null);
    lyFileView = null;
    uselessFileView.setOnClickListener(null);
    uselessFileView = null;
  }
}
