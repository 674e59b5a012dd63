/*
 * Base ListView adapter that holds a list of items and an optional position click listener, and
 * leaves building each row to subclasses through createItemView, which getView calls directly.
 * Item access goes through synchronized getItems and setItems, and a null list is treated as
 * empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvevan.tpm.activity.SuperActivity;

import java.util.List;

/**
 *
 * @description ListView适配器基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected SuperActivity activity;

    protected List<T> items;

    protected OnPositionClickListener listener;

    public BaseListAdapter(Context context) {
        // The context is cast, so it must be a SuperActivity or construction throws
        // ClassCastException.
        this.activity = (SuperActivity) context;
    }

    public abstract View createItemView(final int position, View convertView, ViewGroup parent);

    public synchronized List<T> getItems() {
        return items;
    }

    public void setListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    public synchronized void setItems(List<T> items) {
        // The given list reference is stored as is, then observers are told to redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return getItems() != null ? getItems().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null items list yields null; otherwise an out-of-range position throws from List.get.
        return getItems() == null ? null : getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    public interface OnPositionClickListener {
        public void onItemClick(int position);
    }

}
