/*
 * Shows messages as rows of title and creation date, and opens a message's detail page in
 * WebActivity when its row is tapped. createItemView builds or recycles a row through
 * MessageHolder and passes the item to bindMessage. bindMessage picks the title and time colors
 * from read_status through setTimeText and setTitleText. The click listener also changes the
 * item's read_status in place and asks the list to redraw, so the new colors appear on the next
 * bind.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.WebActivity;

/**
 * 消息界面Adapter
 */
public class MessageAdapter extends BaseListAdapter<MessageListResponse.MessageItem> {

    public MessageAdapter(Context context) {
        super(context);
    }

    /**
     * 设置时间text
     *
     * @param timeView     时间text
     * @param date         时间
     * @param is_highlight 是否高亮展示
     */
    private void setTimeText(TextView timeView, long date, boolean is_highlight) {
        // Highlighted rows draw the date in lineColor, others in textColor.
        timeView.setText(DateUtil.formatDate(date));
        if (is_highlight)
            timeView.setTextColor(ColorUtils.lineColor);
        else
            timeView.setTextColor(ColorUtils.textColor);
    }

    /**
     * 设置消息标题text
     *
     * @param titleView    消息标题text
     * @param title        消息标题
     * @param is_highlight 是否高亮展示
     */
    private void setTitleText(TextView titleView, String title, boolean is_highlight) {
        // Highlighted titles use lineColor and others titleColor, so title and time change color
        // together.
        titleView.setText(title);
        if (is_highlight)
            titleView.setTextColor(ColorUtils.lineColor);
        else
            titleView.setTextColor(ColorUtils.titleColor);
    }

    /**
     * 填充消息至view
     *
     * @param holder  消息view holder
     * @param message 消息数据
     */
    private void bindMessage(MessageHolder holder, MessageListResponse.MessageItem message) {
        if (message != null) {
            // Status 0 draws the row plain and status 1 draws it highlighted; any other value
            // calls neither setter.
            switch (message.read_status) {
                case 0:
                    setTimeText(holder.timeView, message.create_time, false);
                    setTitleText(holder.titleView, message.message_title, false);
                    break;
                case 1:
                    setTimeText(holder.timeView, message.create_time, true);
                    setTitleText(holder.titleView, message.message_title, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打开网页
     *
     * @param title 页面标题
     * @param url   链接地址
     */
    private void openWeb(String title, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.TITLE", title);
        intent.putExtra("com.renvevan.tpm.extra.URL", url);
        activity.startActivity(intent);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder = null;
        if (convertView == null) {
            // The inflater here comes from the activity's system service rather than getInflater,
            // and msg_item is inflated without attaching it to parent.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.msg_item, parent, false);
            holder = new MessageHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        final MessageListResponse.MessageItem item = getItems().get(position);
        if (item != null) {
            bindMessage(holder, item);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The detail URL is built from the LETTER_DETAIL action with msgId set to the
                    // message id as a decimal string.
                    long id = item.msg_id;
                    // 打开网页
                    openWeb(UiHelper.getResString(R.string.title_letter_detail),
                            UrlHelper.createBuilder(ApiAction.LETTER_DETAIL).addParam("msgId",
                                    Long.toString(id)).build());
                    // Only a status-0 item is switched to 1, and notifyDataSetChanged rebinds the
                    // rows so this one is drawn with the highlight colors. Later taps open the
                    // page without another redraw.
                    if (item.read_status == 0) {
                        item.read_status = 1;
                        notifyDataSetChanged();
                    }
                }
            };
            // The listener covers the whole row and is cleared for a null item, so a recycled row
            // opens nothing.
            convertView.setOnClickListener(listener);
        } else {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * 消息view holder
     */
    public static class MessageHolder {
        public TextView titleView;
        public TextView timeView;
    }
}
