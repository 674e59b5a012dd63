/*
 * Renders fund deal records as rows showing date, time, amount, direction, price and fund.
 * createItemView inflates a row and caches its six TextViews in a FundDealHolder tag on first use.
 * For recycled views it reuses that holder and rebinds every field from the item at the given
 * position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;

/**
 * 资金交易记录adapter
 */
public class FundDealAdapter extends BaseListAdapter<DealList.DealRecord> {

    public FundDealAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        FundDealHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_fund_deal, parent, false);
            holder = new FundDealHolder();
            convertView.setTag(holder);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.directionView = (TextView) convertView.findViewById(R.id.tv_direction);
            holder.fundView = (TextView) convertView.findViewById(R.id.tv_fund);
        } else {
            holder = (FundDealHolder) convertView.getTag();
        }

        // deal_time feeds two views, one with the month and day and one with the time to the
        // second. Price and fund go through MoneyFormatter, while amount uses
        // UiHelper.formatAmount.
        DealList.DealRecord item = getItems().get(position);
        if (item != null) {
            holder.dateView.setText(DateUtil.formatMonthDay(item.deal_time));
            holder.timeView.setText(DateUtil.formatTimeSeconds(item.deal_time));
            holder.amountView.setText(UiHelper.formatAmount(item.deal_amount));
            // sell_buy_name is shown as received, as the direction label.
            holder.directionView.setText(item.sell_buy_name);
            holder.priceView.setText(MoneyFormatter.formatMoney(item.deal_price));
            holder.fundView.setText(MoneyFormatter.formatMoney(item.deal_fund));
        }
        return convertView;
    }

    class FundDealHolder {

        private TextView dateView;
        private TextView timeView;
        private TextView amountView;
        private TextView priceView;
        private TextView directionView;
        private TextView fundView;

        private FundDealHolder() {}
    }

}
