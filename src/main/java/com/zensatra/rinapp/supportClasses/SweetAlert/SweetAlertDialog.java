package com.zensatra.rinapp.supportClasses.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatra.rinapp.R;

/**
 * An alert dialog with an icon, a title, a message and up to two buttons. The type picks the
 * picture: 2 a success mark, 3 (WARNING_TYPE) a warning mark, 4 the custom image. Type 9 is an
 * info box: the custom image and the text, with no buttons, closed by back or a touch outside.
 * A button without a listener closes the dialog.
 */
public class SweetAlertDialog extends Dialog {

    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int INFO_TYPE = 9;

    private static final int DISMISS_DURATION = 150;

    private final int alertType;
    private final View root;
    private final ImageView customImage;
    private final TextView titleText;
    private final TextView contentText;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;
    private boolean dismissing;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        root = findViewById(R.id.sweet_alert_root);
        customImage = findViewById(R.id.sweet_alert_custom_image);
        titleText = findViewById(R.id.sweet_alert_title);
        contentText = findViewById(R.id.sweet_alert_content);
        confirmButton = findViewById(R.id.sweet_alert_confirm);
        cancelButton = findViewById(R.id.sweet_alert_cancel);

        ImageView icon = findViewById(R.id.sweet_alert_icon);
        if (alertType == SUCCESS_TYPE) {
            icon.setImageResource(R.drawable.sweet_alert_success);
        } else if (alertType == WARNING_TYPE) {
            icon.setImageResource(R.drawable.sweet_alert_warning);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (alertType == INFO_TYPE) {
            findViewById(R.id.sweet_alert_buttons).setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(this);
            } else {
                cancel();
            }
        });
    }

    public SweetAlertDialog setTitleText(String text) {
        return setText(titleText, text);
    }

    public SweetAlertDialog setContentText(String text) {
        return setText(contentText, text);
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    /**
     * Naming the cancel button also shows it.
     */
    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return showCancelButton(text != null);
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    /**
     * The image shows in the custom image and info types.
     */
    public SweetAlertDialog setCustomImage(int drawableRes) {
        customImage.setImageResource(drawableRes);
        if (alertType == CUSTOM_IMAGE_TYPE || alertType == INFO_TYPE) {
            customImage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Width of the custom image in pixels; its height follows the image's proportions.
     */
    public SweetAlertDialog setCustomImageWidth(int width) {
        ViewGroup.LayoutParams params = customImage.getLayoutParams();
        params.width = width;
        customImage.setLayoutParams(params);
        return this;
    }

    /**
     * Shrinks and fades the dialog out, then dismisses it. A dialog that is not showing is
     * dismissed at once.
     */
    public void dismissWithAnimation() {
        if (!isShowing()) {
            dismiss();
            return;
        }
        if (dismissing) {
            return;
        }
        dismissing = true;
        root.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(DISMISS_DURATION)
                .withEndAction(() -> {
                    dismissing = false;
                    dismiss();
                    root.setAlpha(1f);
                    root.setScaleX(1f);
                    root.setScaleY(1f);
                }).start();
    }

    private SweetAlertDialog setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }
}
