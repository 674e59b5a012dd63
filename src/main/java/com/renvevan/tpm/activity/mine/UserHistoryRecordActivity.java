/*
 * Shows the user's finished records as a paged list, with an empty-state view when there are none.
 * The HistoryRecordList controller drives paging: it derives the next request's start id from the
 * last loaded item and calls back into loadHistory. The activity hands each reply to the
 * controller's setData. Both success and error replies re-run updateEmptyView, so either the list
 * or the empty note is visible.
 */
package com.renvevan.tpm.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.CListView;

import unnamed.ApiAction;
import unnamed.BaseListAdapter;
import unnamed.BaseMode;
import unnamed.FinishListResponse;
import unnamed.FinishListResponse.FinishItem;
import unnamed.FinishListResponse.FinishListRequest;
import unnamed.HistoryAdapter;
import unnamed.NetworkProxy;
import unnamed.PagedListController;

public class UserHistoryRecordActivity extends SuperActivity {
    private HistoryRecordList historyList;
    private View recordContainer;
    private View emptyView;

    /**
     * Chooses between the list and the empty note by the adapter's count, so it must run after the
     * data or error has reached the controller.
     */
    private void updateEmptyView() {
        if (historyList.getAdapter().getCount() > 0) {
            recordContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recordContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadHistory(int startId) {
        beginLoading(ApiAction.GET_FINISH_LIST);
        FinishListRequest request = new FinishListRequest();
        request.start_id = startId;
        // Each page asks for up to 20 records from start_id; 0 asks for the first page.
        request.limit = 20;
        FinishListResponse.queryFinishList(request, this);

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.user_history_record_title);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onRequestSuccess(ApiAction action, BaseMode response, int code) {
        super.onRequestSuccess(action, response, code);
        if (action == ApiAction.GET_FINISH_LIST) {
            FinishListResponse resp = (FinishListResponse) response;
            historyList.setData(resp.records);
            updateEmptyView();
        }
    }

    @Override
    public int handleRequestError(ApiAction action, int code, String msg, int reqCode) {
        if (action == ApiAction.GET_FINISH_LIST) {
            historyList.stopLoading();
            updateEmptyView();
            // Returns 0 rather than passing this error to the superclass, after stopping the
            // list's loading state.
            return 0;
        }
        return super.handleRequestError(action, code, msg, reqCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_history_record);
        recordContainer = findViewById(R.id.view_history_record);
        CListView listView = (CListView) findViewById(R.id.list_view);
        historyList = new HistoryRecordList(this, listView);
        emptyView = findViewById(R.id.view_empty_note);
        loadHistory(0);
    }

    class HistoryRecordList extends PagedListController<FinishItem> {

        public HistoryRecordList(NetworkProxy.Listener listener, CListView listView) {
            super(listener, listView);
        }

        @Override
        protected BaseListAdapter<FinishItem> createAdapter() {
            return new HistoryAdapter(UserHistoryRecordActivity.this);
        }

        @Override
        protected void requestData(String param) {
            loadHistory(Integer.parseInt(param));
        }

        @Override
        protected void refreshData() {
            loadHistory(0);
        }

        @Override
        protected String getRequestParam() {
            // The next page starts from the last loaded item's id; after items with ids 41 to 60
            // the next request sends 60. With no items it sends "0", the same as a refresh.
            return items.size() > 0 ? Integer.toString(items.get(items.size() - 1).id) : "0";
        }

    }
}
