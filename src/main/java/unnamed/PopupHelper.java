/*
 * Wraps a full-width, wrap-height, focusable PopupWindow whose content is inflated from a layout
 * and which dims the host activity window while it is shown. setContentLayout must run before
 * findContentView, which returns null until then. setDimAlpha must run before showAtLocation,
 * because the dim level is applied when showing. Every show installs a dismiss listener that
 * restores full window alpha, and dismiss() restores it as well.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renvevan.tpm.R;

public class PopupHelper {
    private Activity activity;
    private float dimAlpha;
    private PopupWindow popupWindow;
    private PopupWindow.OnDismissListener dismissListener;
    private View contentView;

    public PopupHelper(Activity activity) {
        dimAlpha = 0.5f;

        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that touches outside the popup can dismiss it on
        // platform versions that require one.
        ColorDrawable cd = new ColorDrawable(this.activity.getResources()
                .getColor(R.color.transparent));
        popupWindow.setBackgroundDrawable(cd);
    }

    private void applyDismissListener() {
        // This listener is re-installed on every show. It forwards to dismissListener when one is
        // set, then returns the window alpha to 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onDismiss();
                setWindowAlpha(1.0f);
            }
        });

        setWindowAlpha(dimAlpha);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        // FLAG_DIM_BEHIND is added on every call, including the one that restores alpha 1.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            setWindowAlpha(1.0f);
        }
    }

    public void setDimAlpha(float dimAlpha) {
        this.dimAlpha = dimAlpha;
    }

    public void setContentLayout(int layoutId) {
        final LayoutInflater li = LayoutInflater.from(activity);
        // Inflated with no parent, so the root's layout parameters from the XML are not applied;
        // the popup's own width and height govern instead.
        contentView = li.inflate(layoutId, null, false);
        popupWindow.setContentView(contentView);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        applyDismissListener();
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setHeight(int height) {
        popupWindow.setHeight(height);
    }

    public View findContentView(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }
}
