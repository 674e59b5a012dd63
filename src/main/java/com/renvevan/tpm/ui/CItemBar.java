/*
 * Compound row view whose constructor inflates c_item_bar into itself, finds the icon, title,
 * content, sub-content and arrow views, and applies the xml attributes through the same setters
 * callers use. The whole row is one click target passed to a single OnItemBarClickListener.
 * setTitleImage, setContent and setContentSub hide their view when given 0 or null.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;

/**
 * 设置/菜单行：左侧图标和标题，右侧内容、副内容和详情箭头，点击整行回调
 */
public class CItemBar extends RelativeLayout implements View.OnClickListener {
    private ImageView titleImage;
    private TextView titleText;
    private TextView contentText;
    private TextView contentSubText;
    private ImageView detailImage;

    private OnItemBarClickListener itemBarClickListener;

    public CItemBar(Context context) {
        this(context, null);
    }

    public CItemBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CItemBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated with attachToRoot true so the layout's children become children of this view
        // and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.c_item_bar, this, true);
        titleImage = (ImageView) findViewById(R.id.iv_item_title);
        titleText = (TextView) findViewById(R.id.tv_item_title);
        contentText = (TextView) findViewById(R.id.tv_item_content);
        contentSubText = (TextView) findViewById(R.id.tv_item_content_sub);
        detailImage = (ImageView) findViewById(R.id.iv_item_detail);
        applyAttributes(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Indices are positions in the CItemBar styleable. Sizes and colours missing from the xml keep
     * those of the inflated layout.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CItemBar);
        applyTextStyle(a, titleText, R.styleable.CItemBar_itemTitleTextSize, R.styleable.CItemBar_itemTitleTextColor);
        // A missing itemTitleImage reads as 0, which hides the icon; a missing content text reads
        // as null and hides that text.
        setTitleImage(a.getResourceId(R.styleable.CItemBar_itemTitleImage, 0));
        titleText.setText(a.getString(R.styleable.CItemBar_itemTitleText));
        applyTextStyle(a, contentText, R.styleable.CItemBar_itemContentTextSize, R.styleable.CItemBar_itemContentTextColor);
        setContent(a.getString(R.styleable.CItemBar_itemContentText));
        applyTextStyle(a, contentSubText, R.styleable.CItemBar_itemContentSubTextSize, R.styleable.CItemBar_itemContentSubTextColor);
        setContentSub(a.getString(R.styleable.CItemBar_itemContentSubText));
        // The detail arrow shows unless the xml sets itemShowDetail to false.
        setShowDetail(a.getBoolean(R.styleable.CItemBar_itemShowDetail, true));
        // Recycled after the last read; the TypedArray must not be used past this point.
        a.recycle();
    }

    private void applyTextStyle(TypedArray a, TextView textView, int sizeIndex, int colorIndex) {
        if (a.hasValue(sizeIndex)) {
            // getDimensionPixelSize already returns pixels, so the size is set in PX units; set as
            // sp, it would be scaled a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(sizeIndex, 0));
        }
        if (a.hasValue(colorIndex)) {
            textView.setTextColor(a.getColor(colorIndex, 0));
        }
    }

    private void setText(TextView textView, String text) {
        textView.setText(text);
        // Only null hides the view; an empty string keeps it visible with no text.
        textView.setVisibility(text != null ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks on the row do nothing.
        if (itemBarClickListener != null) {
            itemBarClickListener.onItemBarClick(this);
        }
    }

    /**
     * One listener per row: a later call replaces the earlier one, and null removes it.
     */
    public void setOnItemBarClickListener(OnItemBarClickListener listener) {
        this.itemBarClickListener = listener;
    }

    /**
     * @param resId 0 hides the icon
     */
    public void setTitleImage(int resId) {
        if (resId != 0) {
            titleImage.setImageResource(resId);
            titleImage.setVisibility(VISIBLE);
        } else {
            titleImage.setVisibility(GONE);
        }
    }

    /**
     * @param content null hides the content
     */
    public void setContent(String content) {
        setText(contentText, content);
    }

    /**
     * @param contentSub null hides the sub content
     */
    public void setContentSub(String contentSub) {
        setText(contentSubText, contentSub);
    }

    public void setShowDetail(boolean show) {
        detailImage.setVisibility(show ? VISIBLE : GONE);
    }

    public interface OnItemBarClickListener {
        void onItemBarClick(CItemBar bar);
    }
}
