/*
 * Option row that inflates its own layout with a title text and an icon. setText sets the title,
 * and setEnabled passes the enabled state to the title and shows the icon only while the row is
 * disabled.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;

/**
 * 方案选项视图
 */
public class SchemeItemView extends RelativeLayout {
    /**
     * 标题TextView
     */
    private TextView titleView;
    /**
     * 不可用时显示的图标
     */
    private ImageView iconView;

    /**
     * @param context Context
     */
    public SchemeItemView(Context context) {
        this(context, null);
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public SchemeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr int
     */
    public SchemeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as parent, so the layout's children become children here and the
        // findViewById lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.item_scheme_item, this);
        titleView = (TextView) findViewById(R.id.tv_scheme_item);
        iconView = (ImageView) findViewById(R.id.iv_scheme_item);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // The title follows the row's enabled state so its state-based styling changes with the
        // row; the icon is visible only when disabled.
        titleView.setEnabled(enable);
        if (enable) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置标题
     *
     * @param resId 标题资源ID
     */
    public void setText(int resId) {
        titleView.setText(resId);
    }

    /**
     * 设置标题
     *
     * @param text 标题文字描述
     */
    public void setText(CharSequence text) {
        titleView.setText(text);
    }
}
