/*
 * Shows the outcome of a media save as a success or failure dialog, chosen by the "type" argument.
 * newInstance packs the type and the media list into the arguments bundle, and onViewCreated reads
 * them back and fills the views. On failure, the confirm button opens
 * AppSpecialFileCalculateProgressDialog with the same list and a category taken from the first
 * item's path. The progress dialog's completion is forwarded to the callback, which must be set
 * with setCallback before that click for it to fire.
 */
package com.cylerix.android.keepclean.special.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepclean.special.model.MediaSaveInfo;
import com.cylerix.android.keepclean.util.MediaFileUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseDialog;
import com.pelrivik.android.base.utils.CommonUtil;
import com.cylerix.android.keepclean.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class AppSpecialFileCalculateResultDialog extends BaseDialog {

  /**
   * Invoked when the progress dialog launched from the failure confirm button reports completion.
   */
  public interface CompleteCallBack{
    void onComplete();
  }

  @BindView(R.id.icon) ImageView ivIcon;
  @BindView(R.id.title) TextView tvTitle;
  @BindView(R.id.desc) TextView tvDesc;
  @BindView(R.id.btn_confirm) TextView tvConfirm;
  @BindView(R.id.close_right_top_btn) ImageView mCloseBtn;
  // 0: success, 1: failure
  private int resultType = 0;
  private ArrayList<MediaSaveInfo> mediaList;
  private CompleteCallBack callback;

  /**
   * Private so instances come from newInstance, which sets the arguments bundle that onViewCreated
   * depends on.
   */
  private AppSpecialFileCalculateResultDialog() {
  }

  /**
   * Any type other than 0 or 1 leaves the views as the layout defines them; only the failure case
   * reveals the top-right close button.
   */
  private void bindResultType(int type) {
    if (type == 0) {
      prepareSuccess();
    } else if (type == 1) {
      mCloseBtn.setVisibility(View.VISIBLE);
      prepareFailure();
    }
  }

  public void setCallback(CompleteCallBack callback) {
    this.callback = callback;
  }


  private void prepareSuccess() {
    ivIcon.setImageResource(R.drawable.ic_success);
    tvTitle.setText(getString(R.string.WhatsAppCleaning_BackupSuccess));
    tvDesc.setText(getString(R.string.Arrangement_BackupSuccess_Content));
    tvConfirm.setText(getString(R.string.WhatsAppCleaning_BackupSuccess_Know));
  }

  private void prepareProgress() {
  }

  private void prepareFailure() {
    ivIcon.setImageResource(R.drawable.ic_failure);
    tvTitle.setText(getString(R.string.WhatsAppArrangement_ReductionFailure));
    // mediaList must already be non-null here, which holds because onViewCreated reads it from the
    // arguments before calling bindResultType.
    tvDesc.setText(String.format(Locale.ENGLISH, getString(R.string.WhatsAppArrangement_ReductionContent), String.valueOf(mediaList.size())));
    tvConfirm.setText(getString(R.string.WhatsAppArrangement_ExportToPhone));
  }

  private void onFailureShown() {
  }

  @OnClick({R.id.btn_confirm, R.id.close_right_top_btn})
  void onClick(View v) {
    // Rapid repeated taps are ignored so a second progress dialog is not opened.
    if (CommonUtil.isFastClick()) {
      return;
    }
    switch (v.getId()) {
      case R.id.close_right_top_btn:
        dismiss();
        break;
      case R.id.btn_confirm:
        // Only the failure confirm starts the progress dialog; on success the button just
        // dismisses.
        if (resultType == 1) {
          prepareProgress();
          AppSpecialFileCalculateProgressDialog progressDialog = new AppSpecialFileCalculateProgressDialog();
          if (callback != null) {
            // The callback is checked again when completion fires, so clearing it in the meantime
            // skips the call.
            progressDialog.setCompleteCallBack(() -> {
              if (callback != null) {
                callback.onComplete();
              }
            });
          }
          // The category comes from the first item alone, so the list must be non-empty or get(0)
          // throws.
          progressDialog.prepareSaveInfos(mediaList, getCategory(mediaList.get(0)));
          BaseActivity activity = (BaseActivity) getActivity();
          // If the activity is gone or finishing, the progress dialog is dropped without being
          // shown.
          if (activity != null && !activity.isFinishing()) {
            progressDialog.show(activity.getSupportFragmentManager(), "");
          }
        }
        // Reached for every confirm tap, so this dialog closes whether or not a progress dialog
        // was shown.
        dismiss();
        break;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_collect_success;
  }

  @Override
  protected void initView(View view) {
  }

  @Override
  protected void initListener() {
  }

  @Override
  protected void initData() {
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // The key is the class name, matching the one newInstance writes.
      mediaList = (ArrayList<MediaSaveInfo>) bundle.getSerializable(MediaSaveInfo.class.getName());
      resultType = bundle.getInt("type");
      bindResultType(resultType);
      if (resultType == 1) {
        onFailureShown();
      }
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return false;
  }

  public static AppSpecialFileCalculateResultDialog newInstance(int type, ArrayList<MediaSaveInfo> mediaList) {
    AppSpecialFileCalculateResultDialog result = new AppSpecialFileCalculateResultDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("type", type);
    bundle.putSerializable(MediaSaveInfo.class.getName(), mediaList);
    result.setArguments(bundle);
    return result;
  }

  /**
   * Maps the path's media kind to 1 for image, 2 for video, 4 for audio and 3 for anything else,
   * the same values ScanAllFileHelper.startScan uses to pick its root directory.
   */
  private int getCategory(MediaSaveInfo saveInfo) {
    if (MediaFileUtil.isImageFile(saveInfo.currPath)) {
      return 1;
    } else if (MediaFileUtil.isVideoFile(saveInfo.currPath)) {
      return 2;
    } else if (MediaFileUtil.isAudioFile(saveInfo.currPath)) {
      return 4;
    } else {
      return 3;
    }
  }
}
