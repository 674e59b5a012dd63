/*
 * Drives a CListView that supports pull-to-refresh and load-more. Subclasses supply the adapter
 * and fetch data, then pass each result to setData, which either replaces the shared items list or
 * appends to it. The refreshing flag records which kind of request is pending. loadMore clears the
 * flag, and setData or stopLoading completes the matching list-view state and sets the flag back
 * to true.
 */
package unnamed;

import com.renvevan.tpm.ui.CListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页Listview的控制
 */
public abstract class PagedListController<T> implements CListView.OnLoadMoreListener, CListView.OnRefreshListener {
    protected NetworkProxy.Listener listener;
    protected CListView listView;
    protected BaseListAdapter<T> adapter;
    public List<T> items;
    protected boolean refreshing = true;//标记是不是刷新，如果不是，当请求到数据时要添加到列表下方

    protected boolean moreEnabled = true;
    protected boolean refreshEnabled = true;

    public PagedListController(NetworkProxy.Listener listener, CListView listView) {
        this.listener = listener;
        this.listView = listView;

        // createAdapter runs from this constructor, before any subclass constructor body. It
        // therefore cannot rely on subclass fields assigned in that body.
        adapter = createAdapter();
        this.listView.setAdapter(adapter);

        // Both flags still hold their initial value of true here, so the view starts with refresh
        // and load-more enabled.
        this.listView.setRefreshEnable(refreshEnabled);
        this.listView.setOnRefreshListener(this);

        this.listView.setMoreEnable(moreEnabled);
        this.listView.setMoreListener(this);
    }

    /**
     * 来一个适配器
     */
    protected abstract BaseListAdapter<T> createAdapter();

    protected abstract void requestData(String requestParam);

    /**
     * 设置请求到的数据
     */
    public void setData(List<T> list) {
        if (null == list) {
            list = new ArrayList();//防空指针
        }
        // An empty page turns load-more off, and any non-empty page turns it back on. This happens
        // only while moreEnabled is true.
        if (moreEnabled) {
            if (list.size() == 0) {
                listView.setMoreEnable(false);
            } else {
                listView.setMoreEnable(true);
            }
        }
        // The first result builds the list and hands it to the adapter. Later results change that
        // same list in place, so the adapter never needs setItems again. The first result also
        // ends a refresh started after a failed first request.
        if (items == null) {
            items = new ArrayList<T>();
            items.addAll(list);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            stopLoading();
        } else {
            if (refreshing) {
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            } else {
                items.addAll(list);
                adapter.notifyDataSetChanged();
                listView.onLoadMoreComplete();
                // Restores the default, so the next result is treated as a refresh unless loadMore
                // runs again first.
                refreshing = true;
            }
        }
    }

    public void setMoreEnabled(boolean more) {
        listView.setMoreEnable(more);
        this.moreEnabled = more;
    }

    /**
     * 刷新
     */
    protected abstract void refreshData();

    /**
     * 返回具体需要请求的参数
     */
    protected abstract String getRequestParam();

    /**
     * 获取适配器
     */
    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    @Override
    public void loadMore() {
        // Marks the pending result for appending. getRequestParam supplies the parameter passed to
        // requestData.
        refreshing = false;
        requestData(getRequestParam());
    }

    @Override
    public void refresh() {
        refreshing = true;
        refreshData();
    }

    public void stopLoading() {
        // Ends whichever indicator the pending request started, and then returns to refresh mode.
        if (refreshing) {
            listView.onRefreshComplete();
        } else {
            listView.onLoadMoreComplete();
            refreshing = true;
        }
    }

}
