/*
 * Renders each sell scroll item as one row whose single description joins every non-blank show_msg
 * entry, each with its own optional color and bold span. An item that is null or has no messages
 * clears the text instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;

public class SellInfoAdapter extends BaseListAdapter<SellScrollInfo.SellScrollItem>{

    class ViewHolder{
        public TextView descText;

        private ViewHolder() {}
    }

    public SellInfoAdapter(Context activity) {
        super(activity);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = getInflater().inflate(R.layout.list_item_scroll_sell_info, parent, false);
            holder = new ViewHolder();
            holder.descText = (TextView)convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        SellScrollInfo.SellScrollItem item = getItems().get(position);
        if((item != null) && !AppUtil.isEmpty(item.show_msg)){
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // start marks where the next fragment begins in sb and advances only for appended,
            // non-blank messages, so the spans line up with the text actually added. For example,
            // "ab" then "cde" give spans 0 to 2 and 2 to 5.
            int start = 0;
            for(SellScrollInfo.SellMsgStyle style : item.show_msg){
                if(!StringUtils.isBlank(style.msg)){
                    sb.append(style.msg);
                    // Bold needs thick to be exactly 1, and a parsed color of 0 adds no color
                    // span.
                    int color = ColorUtils.parseColor(style.color);
                    if(style.thick == 1){
                        sb.setSpan(new StyleSpan(Typeface.BOLD), start, style.msg.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if(color != 0){
                        sb.setSpan(new ForegroundColorSpan(color), start, style.msg.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    start += style.msg.length();
                }
            }
            holder.descText.setText(sb);
        }else{
            holder.descText.setText(null);
        }
        return convertView;
    }
}
