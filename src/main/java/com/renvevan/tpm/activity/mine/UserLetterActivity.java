/*
 * Shows two tabs of user messages, notices and system messages, each a paged list in a ViewPager,
 * with a dot on a tab when new messages exist. Three request codes route the shared callbacks:
 * MSG_LIST replies go to the matching page, GET_TIME replies store a last-read time per tab, and
 * MSG_NEED_NOTICE replies set the tab dots. On each resume, a time request under timeCheckCode
 * stores the notice time and then asks whether system messages newer than the stored system time
 * exist. Selecting a tab clears its dot and records the current server time for it.
 */
package com.renvevan.tpm.activity.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.CListView;
import com.renvevan.tpm.ui.CViewPagerTabTitle;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiAction;
import unnamed.BannerPagerAdapter;
import unnamed.BaseListAdapter;
import unnamed.BaseMode;
import unnamed.MessageAdapter;
import unnamed.MessageListResponse;
import unnamed.MessageListResponse.MessageItem;
import unnamed.MessageListResponse.MessageListRequest;
import unnamed.MsgNoticeMode;
import unnamed.MsgNoticeMode.MsgNoticeRequest;
import unnamed.NetworkProxy;
import unnamed.PagedListController;
import unnamed.TabPage;
import unnamed.TimeMode;
import unnamed.UiHelper;

public class UserLetterActivity extends SuperActivity {
    /**
     * Each field takes the next value of DEFAULT_CODE, so the three codes differ from one another.
     */
    private final int timeCheckCode = ++DEFAULT_CODE;
    private final int systemTabCode = ++DEFAULT_CODE;
    private final int noticeTabCode = ++DEFAULT_CODE;
    /**
     * Order matches the pages list: index 0 is notices and index 1 system messages, the same
     * indices setTabNotice receives.
     */
    private String[] tabNames = {
            UiHelper.getResString(R.string.letter_notice),
            UiHelper.getResString(R.string.letter_system_info)
    };
    private ViewPager viewPager;
    private CViewPagerTabTitle tabTitle;
    private LetterTabPage noticePage;
    private LetterTabPage systemPage;
    private List<TabPage> pages = new ArrayList<TabPage>();

    /**
     * Clears the tab's dot at once; the reply to the time request then stores that tab's read time
     * in onRequestSuccess.
     */
    private void selectTab(int page) {
        tabTitle.setTabNotice(page, false);
        if (page == 0) {
            TimeMode.requestTime(this, noticeTabCode);
        } else if (page == 1) {
            TimeMode.requestTime(this, systemTabCode);
        }
    }

    /**
     * A start of -1 leaves from_time unset, while end is always sent as to_time, including -1 for
     * the newest page; each page asks for up to 15 messages.
     */
    private void loadMessages(long start, long end, int msgType, int requestCode) {
        MessageListRequest request = new MessageListRequest();
        request.limit = 15L;
        request.to_time = end;
        if (start != -1) {
            request.from_time = start;
        }
        request.msg_type = msgType;
        MessageListResponse.queryMessageList(request, this, requestCode);
    }

    private void checkNewMessages(String msgType, long time, int requestCode) {
        MsgNoticeRequest request = new MsgNoticeRequest();
        request.type = msgType;
        request.from_time = time;
        MsgNoticeMode.requestMsgNotice(request, this, requestCode);
    }

    private void initTabTitle() {
        tabTitle.setOnTitleSelectionListener(new CViewPagerTabTitle.OnTitleSelectionListener() {
            @Override
            public void onTitleSelected(int pos) {
                selectTab(pos);
            }
        });
        tabTitle.setViewPager(viewPager);
    }

    @Override
    public int handleRequestError(ApiAction action, int code, String msg, int reqCode) {
        // Errors go to the page that sent them and are then still passed to the superclass;
        // requests under timeCheckCode reach only the superclass.
        if (this.systemTabCode == reqCode) {
            systemPage.onRequestError(action);
        } else if (this.noticeTabCode == reqCode) {
            noticePage.onRequestError(action);
        }
        return super.handleRequestError(action, code, msg, reqCode);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.user_letter);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onRequestSuccess(ApiAction action, BaseMode response, int reqCode) {
        super.onRequestSuccess(action, response, reqCode);
        if (ApiAction.MSG_LIST == action) {
            if (this.systemTabCode == reqCode) {
                systemPage.onRequestSuccess(action, response);
            } else if (this.noticeTabCode == reqCode) {
                noticePage.onRequestSuccess(action, response);
            }
        } else if (ApiAction.GET_TIME == action) {
            TimeMode resp = (TimeMode) response;
            if (reqCode == systemTabCode) {// system
                userSession.getUserPrefs().setSystemMsg(resp.time);
            } else if (reqCode == noticeTabCode) {// notice
                userSession.getUserPrefs().setNoticeMsg(resp.time);
            } else if (reqCode == timeCheckCode) {
                userSession.getUserPrefs().setNoticeMsg(resp.time);
                checkNewMessages(MsgNoticeMode.SYSTEM_MSG, userSession.getUserPrefs().getSystemMsg(), systemTabCode);
            }
        } else if (ApiAction.MSG_NEED_NOTICE == action) {
            MsgNoticeMode resp = (MsgNoticeMode) response;
            // Tab dots change only when records is present; a count above zero shows the dot, and
            // zero or less clears it.
            if (resp.records != null) {
                if (reqCode == systemTabCode) { //system
                    tabTitle.setTabNotice(1, resp.records.get(MsgNoticeMode.SYSTEM_MSG) > 0);
                } else if (reqCode == noticeTabCode) { // notice
                    tabTitle.setTabNotice(0, resp.records.get(MsgNoticeMode.NOTICE_MSG) > 0);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_message);
        tabTitle = (CViewPagerTabTitle) findViewById(R.id.letter_title);
        tabTitle.setTitle(tabNames);
        viewPager = (ViewPager) findViewById(R.id.letter_viewpager);
        // Each page keeps the message type and request code it was built with; notices use type 3
        // and system messages 500, both passed on as msg_type.
        this.noticePage = new LetterTabPage(3, noticeTabCode);
        this.systemPage = new LetterTabPage(500, systemTabCode);
        pages.add(noticePage);
        pages.add(systemPage);
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);
        initTabTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TimeMode.requestTime(this, timeCheckCode);
    }

    /**
     * content page
     */
    public class LetterTabPage extends TabPage {
        private int msgType;
        private int tabCode;
        private MessageList messageList;
        private CListView listView;

        LetterTabPage(int type, int reqCode) {
            this.msgType = type;
            this.tabCode = reqCode;
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.activity_letter_list, container, false);
        }

        @Override
        protected void onViewCreated(View contentView) {
            super.onViewCreated(contentView);
            listView = (CListView) contentView.findViewById(R.id.msg_list);
            messageList = new MessageList(UserLetterActivity.this, listView);
            // Each page loads its newest messages once its view has been created.
            loadMessages(-1, -1, msgType, tabCode);
        }

        public void onRequestError(ApiAction action) {
            if (ApiAction.MSG_LIST == action) {
                messageList.stopLoading();
            }
        }

        public void onRequestSuccess(ApiAction action, BaseMode response) {
            if (ApiAction.MSG_LIST == action) {
                MessageListResponse messageResponse = (MessageListResponse) response;
                messageList.setData(messageResponse.res_data);
            }
        }

        class MessageList extends PagedListController<MessageItem> {

            public MessageList(NetworkProxy.Listener listener, CListView listView) {
                super(listener, listView);
            }

            @Override
            protected BaseListAdapter<MessageItem> createAdapter() {
                return new MessageAdapter(UserLetterActivity.this);
            }

            @Override
            protected void requestData(String param) {
                // Older pages are requested with to_time set to the create_time of the last loaded
                // message.
                loadMessages(-1, Long.parseLong(param), msgType, tabCode);
            }

            @Override
            protected void refreshData() {
                loadMessages(-1, -1, msgType, tabCode);
                // A refresh also requests the time under this tab's code, so the reply updates the
                // tab's stored read time.
                TimeMode.requestTime(UserLetterActivity.this, tabCode);
            }

            @Override
            protected String getRequestParam() {
                // After messages created at 1000 and 900, the param for the next request is "900";
                // with none loaded it is "-1", which loadMessages sends as to_time.
                return items.size() > 0 ? Long.toString(items.get(items.size() - 1).create_time) : "-1";
            }

        }

    }

}
