/*
 * Builds and shows a non-cancelable message dialog with up to two buttons, on top of the
 * product_dialog layout. Content layouts are inflated and appended to a container in the order
 * they are requested. Setting either button makes the bottom button bar visible. show() picks
 * button backgrounds based on which buttons are visible, so buttons must be set before show(). A
 * click runs the button's callback with 1 for positive or 2 for negative, then dismisses the
 * dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;

public class TipsDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private ViewGroup contentContainer;
    private View bottomButtons;
    private TextView positiveButton;
    private TextView negativeButton;
    private View positiveLayout;
    private Callback positiveCallback;
    private Callback negativeCallback;

    /**
     * Creates the TipsDialog immediately and forwards each call to it, so the order of builder
     * calls is the order in which content is stacked; build() returns that same instance.
     */
    public static class Builder {
        private Context context;
        private TipsDialog dialog;

        public Builder(Context context) {
            this.context = context;
            dialog = new TipsDialog(this.context);
        }

        public Builder setLayout(int layoutId) {
            dialog.addContentLayout(layoutId);
            return this;
        }

        public Builder setTitleResAndContent(int titleResId, CharSequence content) {
            return setTitleAndContent(context.getString(titleResId), content);
        }

        public Builder setPositiveButtonRes(int positiveTextResId, Callback callback) {
            dialog.setPositiveButtonRes(positiveTextResId, callback);
            return this;
        }

        public Builder setTitleResAndContent(int titleResId, int contentResId) {
            return setTitleAndContent(context.getString(titleResId),
                    context.getString(contentResId));
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public TipsDialog build() {
            return dialog;
        }

        public Builder setTitleRes(int titleResId) {
            return setTitle(context.getString(titleResId));
        }

        public Builder setTitleAndContent(CharSequence title, CharSequence content) {
            dialog.setTitleAndContent(title, content);
            return this;
        }

        public Builder setNegativeButtonRes(int negativeTextResId, Callback callback) {
            dialog.setNegativeButtonRes(negativeTextResId, callback);
            return this;
        }
    }

    /**
     * Receives 1 from the positive button and 2 from the negative one; UiHelper.showAdDialog
     * instead passes view ids through this interface.
     */
    public interface Callback {
        void onButtonClick(int buttonId);
    }

    public TipsDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.DialogStyle);
        dialog.setContentView(R.layout.product_dialog);
        // Neither a back press nor an outside touch closes the dialog, so a button or an explicit
        // dismiss() must close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        contentContainer = (ViewGroup) dialog.findViewById(R.id.container_content);
        bottomButtons = dialog.findViewById(R.id.view_bottom_button);
        positiveLayout = dialog.findViewById(R.id.view_positive);
        positiveButton = (TextView) dialog.findViewById(R.id.btn_positive);
        negativeButton = (TextView) dialog.findViewById(R.id.btn_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public void setPositiveButtonRes(int textId, Callback callback) {
        setPositiveButton(context.getString(textId), callback);
    }

    public void setNegativeButtonRes(int textId, Callback callback) {
        setNegativeButton(context.getString(textId), callback);
    }

    public void setNegativeButton(CharSequence buttonTitle, Callback callback) {
        bottomButtons.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(buttonTitle);
        negativeCallback = callback;
    }

    public void addContentLayout(int layoutId) {
        final LayoutInflater inflater =
                LayoutInflater.from(context);
        // Inflated with the container supplying the layout parameters but attached through
        // addView, so each call adds another child below the earlier ones.
        contentContainer.addView(inflater.inflate(layoutId, contentContainer, false));
    }

    /**
     * Adds the title-plus-content layout, then fills its two text views by id, searching the whole
     * dialog.
     */
    public void setTitleAndContent(CharSequence title, CharSequence content) {
        addContentLayout(R.layout.product_dialog_title_content);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
    }

    public void show() {
        // Four cases. With both buttons visible, positive gets the left background and negative
        // the right one. With only positive, it gets the single positive background. With only
        // negative, it gets the single negative background. With neither, backgrounds are left
        // untouched.
        if (positiveLayout.getVisibility() == View.VISIBLE) {
            if (negativeButton.getVisibility() == View.VISIBLE) {
                positiveButton.setBackgroundResource(R.drawable.dialog_positive_left_bg);
                negativeButton.setBackgroundResource(R.drawable.dialog_negative_right_bg);
            } else {
                positiveButton.setBackgroundResource(R.drawable.dialog_positive_bg);
            }
        } else {
            if (negativeButton.getVisibility() == View.VISIBLE) {
                negativeButton.setBackgroundResource(R.drawable.dialog_negative_bg);
            }
        }
        dialog.show();
    }

    public void setPositiveButton(CharSequence buttonTitle, Callback callback) {
        bottomButtons.setVisibility(View.VISIBLE);
        positiveLayout.setVisibility(View.VISIBLE);
        positiveButton.setText(buttonTitle);
        positiveCallback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_positive:
                // The callback runs before dismissal, so it sees the dialog still showing.
                if (positiveCallback != null) {
                    positiveCallback.onButtonClick(1);
                }
                dialog.dismiss();
                break;
            case R.id.btn_negative:
                if (negativeCallback != null) {
                    negativeCallback.onButtonClick(2);
                }
                dialog.dismiss();
                break;
        }
    }

    /**
     * Uses the content-only layout and sets just its title view.
     */
    public void setTitle(CharSequence title) {
        addContentLayout(R.layout.product_dialog_content);
        ((TextView)findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * Searches the whole dialog, including the built-in button bar and every content layout added
     * so far.
     */
    public View findViewById(int resId) {
        return dialog.findViewById(resId);
    }

	/**
	 * Dismissals by either button also reach this listener, because both call dialog.dismiss().
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
