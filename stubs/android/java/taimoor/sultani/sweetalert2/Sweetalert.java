// Stand-in for the Sweetalert dialog of the android-sweetalert2 library (taimoor.sultani.sweetalert2),
// which no registry serves. A small class written from the app's calls only: it hands the work on to
// android.app.AlertDialog (confirm = positive button, cancel = negative button). As upstream (a Dialog),
// the back key or a touch outside cancels it, which calls no button listener, only an OnCancelListener.
package taimoor.sultani.sweetalert2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Sweetalert {

    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(Sweetalert sDialog);
    }

    private final Context context;
    private final int alertType;
    private String titleText;
    private String confirmText = "OK";
    private String cancelText = "Cancel";
    private boolean showConfirm = true;
    private boolean showCancel = false;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;
    private DialogInterface.OnCancelListener onCancelListener;
    private AlertDialog dialog;

    public Sweetalert(Context context, int alertType) {
        this.context = context;
        this.alertType = alertType;
    }

    public Sweetalert setTitleText(String text) {
        titleText = text;
        return this;
    }

    public Sweetalert setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public Sweetalert setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public Sweetalert showConfirmButton(boolean show) {
        showConfirm = show;
        return this;
    }

    public Sweetalert showCancelButton(boolean show) {
        showCancel = show;
        return this;
    }

    public Sweetalert setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public Sweetalert setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        onCancelListener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setOnCancelListener(onCancelListener);
        if (alertType == WARNING_TYPE) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        if (showConfirm) {
            // Unlike the library's dialog, which stays open while a confirm listener is set until
            // that listener calls dismissWithAnimation, this AlertDialog button always closes the
            // dialog after the listener has run.
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    if (confirmListener != null) {
                        confirmListener.onClick(Sweetalert.this);
                    }
                }
            });
        }
        if (showCancel) {
            // As with confirm, the AlertDialog negative button always closes the dialog, whereas
            // the library leaves it open when a cancel listener is set.
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick(Sweetalert.this);
                    }
                }
            });
        }
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Closes at once with no animation, unlike the library, which plays its closing animation
     * first.
     */
    public void dismissWithAnimation() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
