/*
 * A BaseDialog that asks for latitude and longitude in two text fields and passes valid numbers to
 * an IOnInputedLocation listener. Invalid input only produces a toast through ToastUtils, and the
 * dialog closes after every confirm click, whatever the outcome.
 */
package com.cylerix.android.keepclean.weather.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylerix.android.keepclean.util.ToastUtils;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseDialog;

@SuppressLint("ValidFragment")
public class WeatherLocationInputDialog extends BaseDialog {

    private Button confirmButton;
    private ImageView closeButton;
    private EditText latInput;
    private EditText lonInput;
    private IOnInputedLocation listener;


    public interface IOnInputedLocation {
        void onLocationInputed(double lat, double lon);
    }

    /**
     * Set this before confirm is clicked; if it is null, the call in initData throws and is
     * caught, which shows the number-input toast.
     */
    public void setListener(IOnInputedLocation listener) {
        this.listener = listener;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.dialog_location_input;
    }

    @Override
    protected void initView(View view) {
        confirmButton = (Button) view.findViewById(R.id.btn_to);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        latInput = (EditText) view.findViewById(R.id.et_lat);
        lonInput = (EditText) view.findViewById(R.id.et_lon);
    }

    @Override
    protected void initData() {
        confirmButton.setOnClickListener(v -> {
            try {
                // Empty or non-numeric text throws NumberFormatException and lands in the catch
                // below.
                double lat = Double.parseDouble(latInput.getText().toString());
                double lon = Double.parseDouble(lonInput.getText().toString());
                // Bounds are exclusive: a latitude of 90 or a longitude of -180 is rejected, while
                // 89.9 and 179.9 pass.
                if (lat >= 90 || lat <= -90) {
                    ToastUtils.showLongToast("incorrect lat input");
                }
                else if (lon >= 180 || lon <= -180) {
                    ToastUtils.showLongToast("incorrect lon input");
                }
                else {
                    listener.onLocationInputed(lat, lon);
                }
            } catch (Exception e) {
                ToastUtils.showLongToast("incorrect num input");
            }
            // Dismissal sits outside the try, so it follows success, range errors and parse errors
            // alike.
            this.dismiss();
        });
        closeButton.setOnClickListener(v -> this.dismiss());
    }

    @Override
    protected void initListener() {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
