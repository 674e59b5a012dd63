/*
 * Shows a grid of fund amounts to pick from, marking each as selectable or locked and flagging
 * amounts covered by a coupon. Amounts fall into bands of width 110 × scale. createItemView
 * unlocks an amount only when the item before it lies in a lower band, and isGroupStart applies
 * the same banding to a given value. scale, schemeNum and the coupon list are read on every bind,
 * so they need to be set before the grid draws. A tap stores the selection and reports it to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.R;

/**
 * 金额选择Adapter
 */
public class SchemeFundAdapter extends BaseListAdapter<Integer> {

    /**
     * 金额系数
     */
    private float scale;
    /**
     * 当前选中金额
     */
    private int selectedValue = 0;
    /**
     * 优惠券数据
     */
    private UserCouponList userCouponList;
    /**
     * 当前组合
     */
    private int schemeNum;
    /**
     * 选中监听
     */
    private OnSelectListener selectListener;

    public SchemeFundAdapter(Context context) {
        super(context);
    }

    /**
     * 更新view状态
     *
     * @param holder view holder
     * @param isOn   可用状态
     * @param isFree 是否免费
     */
    private void updateState(SchemeFundHolder holder, boolean isOn, boolean isFree) {
        // A locked amount never shows the free icon, even when a coupon matches; isOn also sets
        // the TextView's enabled state.
        holder.fundView.setEnabled(isOn);
        if (isOn) {
            holder.lockIcon.setVisibility(View.GONE);
            if (isFree)
                holder.freeIcon.setVisibility(View.VISIBLE);
            else
                holder.freeIcon.setVisibility(View.GONE);
        } else {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.freeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 判断当前金额是否免费
     *
     * @param value 金额值
     * @return true免费，否则false
     */
    private boolean isFree(int value) {
        // An amount is free when any coupon matches both its fund and the current schemeNum. With
        // no coupon list, or an empty record, nothing is free.
        if (userCouponList != null && !AppUtil.isEmpty(userCouponList.record)) {
            for (UserCouponList.UserCoupon coupon : userCouponList.record) {
                if (coupon.fund == value && coupon.scheme_num == schemeNum) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        SchemeFundHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.grid_item_scheme_fund, parent, false);
            holder = new SchemeFundHolder();
            convertView.setTag(holder);
            holder.fundView = (TextView) convertView.findViewById(R.id.tv_scheme_fund);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_scheme_fund);
            holder.freeIcon = (ImageView) convertView.findViewById(R.id.iv_scheme_free);
        } else {
            holder = (SchemeFundHolder) convertView.getTag();
        }
        final int value = getItems().get(position);
        holder.fundView.setText(UiHelper.formatTradeFund(value));

        boolean isFree = isFree(value);

        if (scale > 0) {
            // The float quotient is truncated to a band index. For example, with scale 1 the band
            // width is 110, so 100 gives 0 and stays locked, while 220 gives 2.
            int div = (int) (value / (110 * scale));
            if (div == 0) {
                updateState(holder, false, isFree);
            } else if (position == 0) {
                updateState(holder, true, isFree);
            } else {
                // div × scale × 110 is the lower edge of this band, so the amount unlocks only if
                // the previous item lies below it. With scale 1, 220 after 200 unlocks (220 >
                // 200), but 250 after 230 stays locked.
                if ((div * scale * 110) > getItems().get(position - 1)) {
                    updateState(holder, true, isFree);
                } else {
                    updateState(holder, false, isFree);
                }
            }
        } else {
            // A scale that is not positive locks every amount.
            updateState(holder, false, isFree);
        }
        // Selection is by value, so equal amounts in the list would all appear selected.
        holder.fundView.setSelected(value == selectedValue);
        holder.fundView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap stores the value and informs the listener but does not redraw the grid
                // itself.
                selectedValue = value;
                if (selectListener != null) {
                    selectListener.onSelect(selectedValue);
                }
            }
        });
        return convertView;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void setRecord(UserCouponList userCouponList) {
        this.userCouponList = userCouponList;
    }

    /**
     * 判断是否为分组的开始
     *
     * @param value 金额值
     */
    public boolean isGroupStart(int value) {
        int itemCount = getCount();
        // !(scale > 0) also rejects NaN, so the default scale of 0 means no value starts a group.
        if (itemCount <= 0 || !(scale > 0)) {
            return false;
        }
        int div = (int) (value / (110 * scale));
        if (div == 0) {
            return false;
        } else {
            // Only the first index holding the value is checked. That value starts a group when it
            // is first in the list, or when the previous item falls in a different band. A value
            // not in the list returns false.
            for (int i = 0; i < getItems().size(); ++i) {
                if (getItems().get(i) == value) {
                    if (i == 0)
                        return true;
                    else {
                        int div2 = (int) (getItems().get(i - 1) / (110 * scale));
                        return (div2 != div);
                    }
                }
            }
            return false;
        }
    }

    class SchemeFundHolder {
        private TextView fundView;
        private ImageView lockIcon;
        private ImageView freeIcon;

        private SchemeFundHolder() {}
    }

    public interface OnSelectListener {
        void onSelect(int selectedValue);
    }

    public void setSchemeNum(int schemeNum) {
        this.schemeNum = schemeNum;
    }
}
