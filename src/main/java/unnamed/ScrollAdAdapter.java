/*
 * Turns each ad's list of styled title pieces into one styled line of text. createItemView joins
 * the non-blank msg pieces in a SpannableStringBuilder. Each piece is bolded when thick is 1 and
 * colored when its parsed color is nonzero.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;

/**
 * 轮播广告Adapter
 */
public class ScrollAdAdapter extends BaseListAdapter<HomeAdWithCss.AdItemCss> {

    public ScrollAdAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ScrollAdHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_scroll_ad_info_with_css, parent, false);
            holder = new ScrollAdHolder();
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (ScrollAdHolder) convertView.getTag();
        }

        HomeAdWithCss.AdItemCss item = getItems().get(position);
        // A null item or an empty show_title clears the text and returns.
        if (item == null || AppUtil.isEmpty(item.show_title)) {
            holder.descView.setText(null);
            return convertView;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // offset marks where the next piece starts in the builder, so each span covers exactly its
        // own piece. For example, pieces "A" and "BC" get spans 0–1 and 1–3.
        int offset = 0;
        for (HomeAdWithCss.AdTitleStyle itemInfo : item.show_title) {
            // Blank pieces are skipped before appending, so they do not move offset.
            if (StringUtils.isBlank(itemInfo.msg)) {
                continue;
            }
            builder.append(itemInfo.msg);

            int color = ColorUtils.parseColor(itemInfo.color);
            if (itemInfo.thick == 1) {
                // EXCLUSIVE_EXCLUSIVE keeps a span from growing over text appended later at its
                // end.
                builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), offset,
                        offset + itemInfo.msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A parsed color of 0 adds no color span, so that piece keeps the TextView's own
            // color.
            if (color != 0) {
                builder.setSpan(new ForegroundColorSpan(color), offset, offset + itemInfo.msg.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            offset += itemInfo.msg.length();
        }

        holder.descView.setText(builder);
        return convertView;
    }

    class ScrollAdHolder {
        public TextView descView;

        private ScrollAdHolder() {}
    }
}
