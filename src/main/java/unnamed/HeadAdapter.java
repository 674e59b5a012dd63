/*
 * Shows a list of plain strings, one per row, each set as the title of an inflated head item
 * layout; a tag-cached holder lets recycled rows skip the view lookup.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;

public class HeadAdapter extends BaseListAdapter<String>{

    public HeadAdapter(Context activity) {
        super(activity);
    }

    class ViewHolder{
        TextView title;

        private ViewHolder() {}
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is tagged before its field is filled. This works because the same object is
        // stored and then filled on the next line.
        if(convertView == null){
            convertView = getInflater().inflate(R.layout.item_stock_hq_chart_head, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView)convertView.findViewById(R.id.tv_title);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        String title = getItems().get(position);
        holder.title.setText(title);
        return convertView;
    }
}
