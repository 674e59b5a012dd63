/*
 * Lists popup messages, each row showing its text next to a close control. Tapping the row opens
 * TradeDetailActivity for the item through openDetail. Tapping the close view reports the item's
 * id to the OnCloseListener registered with setListener. Both listeners are rebound on every bind,
 * so a recycled row acts on the item it currently shows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.trade.TradeDetailActivity;

/**
 * 弹消息Adapter
 */
public class PopupMessageAdapter extends BaseListAdapter<PopupMessageMode.PopupMessageItem> {

    /**
     * 关闭监听
     */
    private OnCloseListener closeListener;

    public PopupMessageAdapter(Context context) {
        super(context);
    }

    /**
     * 跳转至对应交易界面
     *
     * @param item 弹消息数据
     */
    private void openDetail(PopupMessageMode.PopupMessageItem item) {
        // The item carries both a p_id, sent as the trade ID, and its own id, sent as MSG_ID,
        // along with p_type.
        Intent intent = new Intent(activity, TradeDetailActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.ID", item.p_id);
        intent.putExtra("com.renvevan.tpm.extra.TYPE", item.p_type);
        intent.putExtra("com.renvevan.tpm.extra.MSG_ID", item.id);
        activity.startActivity(intent);
    }

    /**
     * 通知关闭
     *
     * @param item 弹消息数据
     */
    private void notifyClose(PopupMessageMode.PopupMessageItem item) {
        // With no listener registered the close tap does nothing; the adapter itself never removes
        // the item from its list.
        if (closeListener != null) {
            closeListener.onClose(item.id);
        }
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        PopupHolder holder;
        if (convertView == null) {
            holder = new PopupHolder();
            convertView = getInflater().inflate(R.layout.item_popup_message, parent, false);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_message);
            holder.closeView = convertView.findViewById(R.id.view_close);
            convertView.setTag(holder);
        } else {
            holder = (PopupHolder) convertView.getTag();
        }

        final PopupMessageMode.PopupMessageItem item = getItems().get(position);
        if (item != null) {
            holder.messageView.setText(item.message);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });

            holder.closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    notifyClose(item);
                }
            });
        } else {
            // A null item clears both listeners so taps on the recycled row do nothing.
            convertView.setOnClickListener(null);
            holder.closeView.setOnClickListener(null);
        }
        return convertView;
    }

    public void setListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    class PopupHolder {

        private TextView messageView;
        private View closeView;

        private PopupHolder() {}
    }

    /**
     * Receives the popup item's own id, not its p_id, when that item's close control is tapped.
     */
    public interface OnCloseListener {

        void onClose(int id);
    }
}
