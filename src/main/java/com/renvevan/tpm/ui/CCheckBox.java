/*
 * A custom checkbox built from an inflated layout that holds an icon and an optional text label.
 * The three-argument constructor reads styled attributes for the label text, size and color, the
 * initial checked state and two drawable ids, then shows the icon that matches the state. At
 * runtime a click anywhere on the layout flips the checked flag, swaps the icon background and
 * notifies a registered listener. The checked field is the only state: the click handler writes it
 * and isChecked reads it.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;

public class CCheckBox extends RelativeLayout {
    private ImageView checkIcon;
    private TextView rightText;

    private boolean checked;
    private int checkedResId;
    private int uncheckedResId;

    private OnCheckBoxChangedListener changeListener;

    public CCheckBox(Context context) {
        this(context,null);
    }

    public CCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The other constructors pass through here, so attribute parsing and inflation happen exactly
     * once per instance.
     */
    public CCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    /**
     * The layout must be inflated before the findViewById calls, or checkIcon and rightText would
     * be null. Text size falls back to font_size_14 and color to text_color_title when the
     * attributes are absent.
     */
    private void applyAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CCheckBox);
        Resources resources = getResources();

        int rightTextSize = typedArray.getDimensionPixelSize(R.styleable.CCheckBox_cb_textSize, resources.getDimensionPixelSize(R.dimen.font_size_14));
        int rightTextColor = typedArray.getColor(R.styleable.CCheckBox_cb_textColor, resources.getColor(R.color.text_color_title));

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.c_check_box, this, true);
        checkIcon = (ImageView) findViewById(R.id.iv_check);
        rightText = (TextView) findViewById(R.id.tv_right);
        String rightString = typedArray.getString(R.styleable.CCheckBox_cb_rightText);
        // The label is styled only when cb_rightText is set. Otherwise it is hidden at runtime but
        // left visible in the layout editor preview.
        if (rightString != null) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(rightString);
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            rightText.setTextColor(rightTextColor);
        } else if (!isInEditMode()) {
            rightText.setVisibility(GONE);
        }

        // Defaults are unchecked, checkbox_s for the checked icon and checkbox for the unchecked
        // one.
        checked = typedArray.getBoolean(R.styleable.CCheckBox_checked, false);
        checkedResId = typedArray.getResourceId(R.styleable.CCheckBox_checkedBackground, R.drawable.checkbox_s);
        uncheckedResId = typedArray.getResourceId(R.styleable.CCheckBox_uncheckedBackground, R.drawable.checkbox);
        updateBackground();

        // Recycled only after every attribute read above, since a recycled TypedArray must not be
        // read again.
        typedArray.recycle();

        // The editor preview gets no click handling; real devices do.
        if (!isInEditMode()) {
            setupClickListener();
        }
    }

    private void updateBackground() {
        if (checked) {
            checkIcon.setBackgroundResource(checkedResId);
        } else {
            checkIcon.setBackgroundResource(uncheckedResId);
        }
    }

    private void setupClickListener() {
        OnClickListener checkListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled and the icon redrawn before the listener runs, so the
                // callback receives the new state.
                checked = !checked;
                updateBackground();
                if (changeListener != null) {
                    changeListener.onCheckedChanged(checked);
                }
            }
        };

        setOnClickListener(checkListener);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Register a callback to be invoked when the CheckBox is clicked
     *
     * @param onCheckBoxChangedListener The callback that will run
     *
     */
    public void setOnCheckBoxChangedListener(OnCheckBoxChangedListener onCheckBoxChangedListener) {
        // Replaces any earlier listener; passing null stops notifications.
        changeListener = onCheckBoxChangedListener;
    }

    public interface OnCheckBoxChangedListener {
        void onCheckedChanged(boolean checked);
    }
}
