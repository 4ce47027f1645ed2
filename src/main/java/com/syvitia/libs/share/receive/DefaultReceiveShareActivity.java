/*
 * Receives content that another app shares in and shows a preview of it. onCreate sets up the
 * window and views, creates a ReceiveShareHolder, registers the listener from createListener, and
 * then reads the launching intent. A SEND intent goes to the holder's single-share path and a
 * SEND_MULTIPLE intent to its multi-stream path. The holder reports back through the listener,
 * which fills the title, content and image views. Tapping submit logs the holder's state in debug
 * builds and then backs out, while tapping the root layout only backs out; each step is a
 * protected method that a subclass can replace.
 */
package com.syvitia.libs.share.receive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvitia.common.BuildCfg;
import com.syvitia.common.MLog;
import com.syvitia.libs.share.R;

import java.util.List;

/**
 * <p>
 * 描述：用于第三方分享进入进行分享内容处理
 * <p>
 */

public class DefaultReceiveShareActivity extends AppCompatActivity implements View.OnClickListener{

    protected ImageView imageView;
    protected TextView titleView;
    protected TextView contentView;
    protected Button submitButton;
    protected ViewGroup rootLayout;
    protected ReceiveShareHolder holder;

    protected void initViews() {
        imageView = findViewById(R.id.iv_img);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        submitButton = findViewById(R.id.btn_submit);
        rootLayout = findViewById(R.id.layout_root);
    }

    /**
     * Must run before setContentView in onCreate, because Android rejects requestWindowFeature
     * once content has been added to the window.
     */
    protected void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void finishSelf() {
        finish();
    }

    /**
     * Only logs what the holder collected (in debug builds) and then closes, so the holder must
     * exist and a share must have been handled first; a subclass can override this to act on these
     * values.
     */
    protected void submitShare() {
        if (BuildCfg.DEBUG) {
            MLog.info("DefaultReceiveShareActivity", "发布内容: streamUri:" + holder.getStreamUri()
                    + ", sharedType:" + holder.getSharedType()
                    + ", sharedTitle:" + holder.getSharedTitle()
                    + ", sharedText:" + holder.getSharedText()
                    + ", sharedPath:" + holder.getSharedPath()
                    + ", filePathList:" + holder.getFilePaths());
        }
        onBackPressed();
    }

    protected void handleIntent(){
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // An unsupported action or a missing MIME type closes the screen without touching the
        // holder.
        if (shouldFinishForShare(action, type)) {
            finishSelf();
        } else {
            dispatchShare(intent, action, type);
        }
    }

    protected int getLayoutId() {
        return R.layout.sharelib_activity_receive_share;
    }

    protected IReceiveShareListening createListener() {
        return new IReceiveShareListening() {

            @Override
            public void onCancelled() {
                finish();
            }

            @Override
            public void onLimitExceeded(int type, int maxCount, int actualCount) {
                // For example, sharing 12 images against the image limit of 9 shows the limit 9
                // and closes the screen, so nothing from an over-limit share is kept.
                Toast.makeText(DefaultReceiveShareActivity.this, "最多只能选择" + maxCount + "个", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onUriError(Uri uri, String path) {

            }

            @Override
            public void onContentReady(String text, String title, Uri streamUri, String filePath) {
                titleView.setText(title);
                contentView.setText(text);
                if (streamUri != null) {
                    imageView.setImageURI(streamUri);
                }
            }

            @Override
            public void onFilesReady(int type, List<String> filePaths) {
                // An empty list, which happens when every URI failed to resolve, leaves the views
                // unchanged. Otherwise the first file's name is shown as the title, e.g.
                // '/sdcard/a/b.jpg' gives 'b.jpg', and the file count is shown as the content.
                if (filePaths.size() > 0) {
                    String path = filePaths.get(0);
                    String fileName = path.lastIndexOf("/") == -1 ? "" : path.substring(path.lastIndexOf("/") + 1);
                    titleView.setText(fileName);
                    contentView.setText(filePaths.size() + "个");
                }
            }
        };
    }

    protected void createHolder() {
        holder = new ReceiveShareHolder(this);
    }

    /**
     * Dereferences the views and the holder, so initViews and createHolder must have run first.
     */
    protected void bindListeners() {
        submitButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        holder.setListener(createListener());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submitShare();
        } else if (v.getId() == R.id.layout_root) {
            // Tapping outside the content backs out the same way the system back key does.
            onBackPressed();
        }
    }

    /**
     * 在super.onCreate(bundle)执行之前需要执行的操作
     */
    protected void onPreCreate() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, giving subclasses a place for work that has to come before
        // the base activity setup.
        onPreCreate();
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(getLayoutId());
        initViews();
        createHolder();
        bindListeners();
        // Comes last because the holder calls the listener directly while it handles the intent,
        // so the listener and views must already be in place.
        handleIntent();
    }

    protected boolean shouldFinishForShare(String action, String type) {
        // True unless the action is SEND or SEND_MULTIPLE and a MIME type is present.
        return ((!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) || type == null);
    }

    protected void dispatchShare(Intent intent, String action, String type) {
        // With the default shouldFinishForShare, the else branch can only be reached by
        // SEND_MULTIPLE.
        if (Intent.ACTION_SEND.equals(action)) {
            holder.handleSingleShare(intent, type);
        } else {
            holder.handleMultipleStreams(intent, type);
        }
    }
}
