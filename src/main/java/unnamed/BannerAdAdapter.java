/*
 * Shows each HomeAdItem as one banner image row. createItemView inflates the row layout once,
 * keeps its ImageView in a BannerAdHolder stored as the view's tag, and on later calls with a
 * recycled view reads that holder back and only reloads the picture.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvevan.tpm.R;

/**
 * 广告位展示Adapter
 */
public class BannerAdAdapter extends BaseListAdapter<HomeAdInfo.HomeAdItem> {

    public BannerAdAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        BannerAdHolder holder = null;
        if (convertView == null) {
            holder = new BannerAdHolder();
            convertView = getInflater().inflate(R.layout.list_item_banner_ad_info, parent, false);
            holder.bannerView = (ImageView) convertView.findViewById(R.id.iv_ad_info);
            convertView.setTag(holder);
        } else {
            holder = (BannerAdHolder) convertView.getTag();
        }

        // Only a non-null item triggers an image load from its pic field.
        HomeAdInfo.HomeAdItem item = getItems().get(position);
        if (item != null) {
            ImageUtils.loadImage(item.pic, holder.bannerView);
        }
        return convertView;
    }

    class BannerAdHolder {
        private ImageView bannerView;

        private BannerAdHolder() {}
    }

}
