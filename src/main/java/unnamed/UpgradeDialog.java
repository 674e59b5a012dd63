/*
 * Shows an upgrade prompt built from UpdateInfo. When the user accepts and a download URL exists,
 * it downloads the package on a worker thread, shows progress in the same dialog, then hands the
 * file to the system installer. show() must run first because it creates the dialog that
 * downloadApk and its callbacks use. A flag of 1 offers only the accept button; any other value
 * also offers a cancel button that calls onCancel.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevan.tpm.R;

public class UpgradeDialog {
    private Context context;
    private Dialog dialog;
    private UpgradeCallback callback;

    public interface UpgradeCallback {
        void onCancel();
        void onDownloadFailed();
    }

    public UpgradeDialog(Context context) {
        this.context = context;
    }

    private void installApk(String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.parse("file://" + filePath), type);
        context.startActivity(intent);
    }

    private void downloadApk(final String url, final UpgradeCallback callback) {
        // Swaps the button bar for the progress view, so once the download starts the dialog
        // offers no way to cancel.
        dialog.findViewById(R.id.view_bottom_button).setVisibility(View.GONE);
        dialog.findViewById(R.id.view_loading).setVisibility(View.VISIBLE);
        final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pb_percent);
        final TextView percentView = (TextView) dialog.findViewById(R.id.tv_percent);

        final DownloadUtils.DownloadCallback progressCallback = new DownloadUtils.DownloadCallback() {
            @Override
            public void onProgress(int percent) {
                // Reported values above 100 are clamped; for example, 130 shows as 100%.
                if (percent > 100) {
                    percent = 100;
                }
                pb.setProgress(percent);
                percentView.setText(percent + "%");
            }

            @Override
            public void onFailure() {
                // On both failure and success the dialog is closed first; failure then reports
                // onDownloadFailed, and success launches the installer with the file path.
                dialog.dismiss();
                callback.onDownloadFailed();
            }

            @Override
            public void onSuccess(String filePath) {
                dialog.dismiss();
                installApk(filePath);
            }
        };
        // The worker thread reaches the view-updating callback only through
        // DownloadUtils.MainThreadCallback.
        final DownloadUtils.DownloadCallback backgroundCallback =
                new DownloadUtils.MainThreadCallback(progressCallback);

        // The download runs on a new thread, and this method returns right after starting it.
        Thread downloadThread = new Thread() {
            @Override
            public void run() {
                DownloadUtils.download(url, backgroundCallback);
            }
        };
        downloadThread.start();
    }

    public void show(final UpdateInfo updateInfo, final UpgradeCallback callback) {
        this.callback = callback;
        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_upgrade);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The notice is shown only when it is not blank, and its TextView is made scrollable.
        if (!StringUtils.isBlank(updateInfo.res_data.notice)) {
            TextView tvNotice = (TextView) dialog.findViewById(R.id.tv_notice);
            tvNotice.setText(updateInfo.res_data.notice);
            tvNotice.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        TextView tvNegative = (TextView) dialog.findViewById(R.id.btn_negative);
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a non-blank URL the accept button starts the download; without one it just
                // closes the dialog and reports onCancel.
                if (!StringUtils.isBlank(updateInfo.res_data.url)) {
                    downloadApk(updateInfo.res_data.url, callback);
                } else {
                    dialog.dismiss();
                    UpgradeDialog.this.callback.onCancel();
                }
            }
        });

        // Flag 1 keeps a single accept button with the single-button background. Otherwise the
        // cancel button is revealed, and the two buttons take the left and right backgrounds.
        if (updateInfo.res_data.flag == 1) {
            tvNegative.setBackgroundResource(R.drawable.dialog_negative_bg);
        } else {
            dialog.findViewById(R.id.view_positive).setVisibility(View.VISIBLE);
            TextView tvPositive = (TextView) dialog.findViewById(R.id.btn_positive);
            tvPositive.setBackgroundResource(R.drawable.dialog_positive_left_bg);
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    UpgradeDialog.this.callback.onCancel();
                }
            });

            tvNegative.setBackgroundResource(R.drawable.dialog_negative_right_bg);
        }
        dialog.show();
    }
}
