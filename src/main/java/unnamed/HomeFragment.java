/*
 * Drives a home screen showing a banner ad carousel, a second carousel of styled ads, scrolling
 * buy and sell lists, index text and an entry to the pay-password account. Each load method issues
 * a request with this fragment as the callback, and onSuccess routes the result by ApiAction to a
 * show method, caching buy and sell data as it goes. handleError falls back to that cached data
 * and resets per-action state. onViewCreated starts two periodic tasks whose onCount callbacks
 * reload the buy, index and sell data. showView loads each ad set until it has loaded once and
 * restarts auto scrolling, which hideView stops; ad clicks that need a login are held in
 * pendingLogin until a server login check answers.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.FragmentListActivity;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.mode.IMode;
import com.renvevan.tpm.ui.CNoScrollListView;
import com.renvevan.tpm.ui.CSliderView;
import com.renvevan.tpm.ui.PageAutoScrollView;
import com.renvevan.tpm.ui.PageScrollView;
import com.renvevan.tpm.ui.VerticalHorizontalScrollView;

import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    // 轮播广告信息
    private VerticalHorizontalScrollView bannerScrollView;
    /**
     * Page indicator for the banner; it is shown only when there are two or more banner records.
     */
    private CSliderView adSlider;   // 轮播点

    // 广告信息与css
    private View adInfoWithCssView;
    /**
     * Shown and hidden as a whole through adInfoWithCssView, depending on whether the styled ad
     * response has any records.
     */
    private PageAutoScrollView adInfoWithCssScrollView;

    // 投股金入口
    private TextView potAvailableText;
    private TextView newerGuideTitle, newerGuideDesc;

    /**
     * Filled from IndexInfo only when the matching name is not blank, so a blank name leaves the
     * previous text in place.
     */
    private TextView hotStockRankText, buyOnPointText;
    private TextView bottomTipsText;
    /**
     * Container for bottomTipsText, visible only while the buy adapter has at least one item.
     */
    private View bottomTipsView;

    // 滚动信息
    private PageAutoScrollView sellInfoScrollView;
    private CNoScrollListView buyInfoListView;

    private BannerAdAdapter adInfoAdapter;
    private ScrollAdAdapter adInfoWithCssAdapter;

    // 信息Adapter
    private SellInfoAdapter sellInfoAdapter;
    private BuyInfoAdapter buyInfoAdapter;

    /**
     * Last index response; openNewerGuide reads its url and title, so it stays null until
     * GET_INDEX_INFO succeeds and the guide does nothing until then.
     */
    private IndexInfo indexInfo;
    /**
     * Last buy and sell responses; handleError loads the cached copy only while these are still
     * null, so a failed refresh never replaces data already shown.
     */
    private BuyScrollInfo buyInfo;
    private SellScrollInfo sellInfo;

    // 投股金是否已开通
    private IsSetPayPwdResponse payPwdStatus;

    /**
     * Link waiting for the server login check; the redirect field carries the refresh flag later
     * passed to openLink.
     */
    static class PendingLogin {
        private String url;
        private String title;
        private boolean redirect;

        PendingLogin(final String url, final String title, final boolean redirect) {
            this.url = url;
            this.title = title;
            this.redirect = redirect;
        }
    }
    /**
     * Set by openLinkAfterLogin and cleared by both the success and the error path of
     * CHECK_LOGIN_STATE, so one check opens at most one link.
     */
    private PendingLogin pendingLogin;

    private ImageView adImage;

    // 首页广告的加载状态
    /** 是否已经加载过首页广告数据 */
    private boolean adInfoLoaded = false;

    /** 是否已经加载过首页广告 with css 数据 */
    private boolean adInfoWithCssLoaded = false;

    public HomeFragment(FragmentListActivity activity) {
        super(activity);
    }

    // 显示大盘信息
    private void showIndexInfo(IndexInfo index) {
        if (!StringUtils.isBlank(index.stock_name)) {
            hotStockRankText.setText(getString(R.string.fragment_home_index_info_value, index.stock_name));
        }
        if (!StringUtils.isBlank(index.nick_name)) {
            buyOnPointText.setText(getString(R.string.fragment_home_index_info_value, index.nick_name));
        }
        newerGuideTitle.setText(index.title);
        newerGuideDesc.setText(index.desc);
    }

    /**
     * Rebinds the banner on every call, and the click listener captures this response's records
     * list so a page index always refers to the items on screen.
     */
    private void showAdInfo(final HomeAdInfo adInfo) {
        final List<HomeAdInfo.HomeAdItem> records = adInfo.records;
        adInfoAdapter.setItems(records);
        bannerScrollView.setAdapter(adInfoAdapter);

        if (AppUtil.isEmpty(records)){
            bannerScrollView.setVisibility(View.GONE);
            adSlider.setVisibility(View.GONE);
            // 显示默认广告图片
            adImage.setVisibility(View.VISIBLE);
            // Clearing the listener stops clicks from indexing into an earlier, now-replaced
            // records list.
            bannerScrollView.setOnPageScrollViewListener(null);
        } else {
            bannerScrollView.setVisibility(View.VISIBLE);
            bannerScrollView.startAutoScroll(3);
            bannerScrollView.setOnPageScrollViewListener(new PageScrollView.EmptyPageScrollListener(){
                @Override
                public void onPageSelected(int page) {
                    adSlider.setSelect(page);
                }

                @Override
                public void onPageClick(int page) {
                    // iscert 1 opens the link directly; otherwise a logged-in user goes through
                    // the server login check, and anyone else is sent to the login screen.
                    HomeAdInfo.HomeAdItem item = records.get(page);
                    if (item.iscert == 1) {
                        openLink(item.link, item.title, item.redirect_flag == 1);
                    } else if (appConfig.isLoggedIn()) {
                        openLinkAfterLogin(item.link, item.title, item.redirect_flag == 1);
                    } else {
                        getActivity().openProductLogin();
                    }
                }
            });

            // position 从0开始
            if (records.size() > 1){
                adSlider.setVisibility(View.VISIBLE);
                // One dot per record with the first selected; for 3 records this gives 3 dots with
                // index 0 active.
                adSlider.setupItems(records.size(), 0);
            } else {
                adSlider.setVisibility(View.GONE);
            }

            adImage.setVisibility(View.GONE);
        }

    }

    /**
     * Same flow as showAdInfo but without a page indicator or default image; an empty list hides
     * the whole styled ad area.
     */
    private void showAdInfoWithCss(final HomeAdWithCss adInfoCss) {
        final List<HomeAdWithCss.AdItemCss> records = adInfoCss.records;
        adInfoWithCssAdapter.setItems(records);
        adInfoWithCssScrollView.setAdapter(adInfoWithCssAdapter);
        if (AppUtil.isEmpty(records)) {
            adInfoWithCssView.setVisibility(View.GONE);
            adInfoWithCssScrollView.setOnPageScrollViewListener(null);
        } else {
            adInfoWithCssView.setVisibility(View.VISIBLE);
            adInfoWithCssScrollView.startAutoScroll(3);

            adInfoWithCssScrollView.setOnPageScrollViewListener(new PageScrollView.EmptyPageScrollListener() {
                @Override
                public void onPageClick(int page) {
                    HomeAdWithCss.AdItemCss item = records.get(page);
                    if (item.iscert == 1) {
                        openLink(item.link, item.title, item.redirect_flag == 1);
                    } else if (appConfig.isLoggedIn()) {
                        openLinkAfterLogin(item.link, item.title, item.redirect_flag == 1);
                    } else {
                        getActivity().openProductLogin();
                    }
                }
            });

        }
    }

    // 显示买入信息
    private void showBuyInfo(BuyScrollInfo buyScroll) {
        // A null response skips the adapter update, so the tips below reflect whatever items the
        // adapter already holds.
        if (null != buyScroll) {
            buyInfoAdapter.setItems(buyScroll.record);
            buyInfoListView.updateItems();
        }
        int size = buyInfoAdapter.getCount();
        if (size > 0) {
            bottomTipsView.setVisibility(View.VISIBLE);
            // The item count fills the format string, so 3 buy records produce the tips text with
            // 3 in it.
            bottomTipsText.setText(getString(R.string.fragment_home_bottom_tips, size));
        } else {
            bottomTipsView.setVisibility(View.GONE);
        }
    }

    // 显示卖出信息
    private void showSellInfo(SellScrollInfo sellScoll) {
        // A null response is treated like an empty list, so the sell ticker is hidden.
        final List<SellScrollInfo.SellScrollItem> records = sellScoll == null ? null : sellScoll.record;
        sellInfoAdapter.setItems(records);
        sellInfoScrollView.setAdapter(sellInfoAdapter);
        if (AppUtil.isEmpty(records)) {
            sellInfoScrollView.setVisibility(View.GONE);
            sellInfoScrollView.setOnPageScrollViewListener(null);
        } else {
            sellInfoScrollView.setVisibility(View.VISIBLE);
            sellInfoScrollView.startAutoScroll(3);
        }
    }

    // 登录后打开指定页面
    private void openLinkAfterLogin(String url, String title, boolean refresh) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        pendingLogin = new PendingLogin(url, title, refresh);

        // 检测网络登录状态
        beginLoading(ApiAction.CHECK_LOGIN_STATE);
        LoginStateMode.checkLoginState(this);
    }

    // 打开投股金开通页面
    private void openWebPage(String url) {
        // Opens the pay-password setup URL returned by SET_PAY_PWD_URL in WebActivity under the
        // account-activation title.
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.TITLE", getStringResource(R.string.user_pot_account_active_title));
        intent.putExtra("com.renvevan.tpm.extra.URL", url);
        intent.putExtra("com.renvevan.tpm.extra.HTTP_REQUEST", 2);
        getActivity().startActivity(intent);
    }

    // 打开指定链接
    private void openLink(String url, String title, boolean refresh) {
        if (StringUtils.isBlank(url)) {
            return;
        }

        // 如果页面是跳转到外部页面，则直接显示即可
        if (url.contains("extern_browser")) {
            AppUtil.openUri(getActivity(), url);
        } else {
            AppUtil.openWebPage(getActivity(), url, title, refresh);
        }
    }

    private void loadAdInfo(int adType) {
        // 首页滚动大图
        HomeAdInfo.HomeAdRequest request = new HomeAdInfo.HomeAdRequest();
        // The ad type sent to the server; showView passes 5 for the home banner.
        request.type = adType;
        HomeAdInfo.requestHomeAd(request, this);
    }

    // 打开产品页面对应的tab
    private void openProductPage(int index) {
        ((ProductActivity) getActivity()).showTab(index);
    }

    // 载入买入信息
    private void loadBuyInfo() {
        BuyScrollInfo.requestBuyInfo(this);
    }

    // 载入大盘指数
    private void loadIndexInfo() {
        IndexInfo.requestIndexInfo(this);
    }

    // 载入卖出信息
    private void loadSellInfo() {
        SellScrollInfo.requestSellInfo(this);
    }

    // 获取包含css信息的首页banner图片
    private void loadAdInfoWithCss() {
        HomeAdWithCss.requestHomeAdWithCss(this);
    }

    // 检验投股金的状态
    private void loadPayPwdStatus() {
        // Unlike showView, this query uses the default return type, and its result is handled
        // under IS_SET_PAY_PWD in onSuccess.
        IsSetPayPwdResponse.queryIsSetPayPwd(this);
    }

    // 设置投股金的状态
    private void setPayPwd() {
        // Starts a loading state for the URL request; success opens the returned redirect_url
        // through openWebPage.
        beginLoading(ApiAction.SET_PAY_PWD_URL);
        SetPayPwdUrlResponse.querySetPayPwdUrl(this);
    }

    // 点击投股金后跳转页面
    private void openPotAccount() {
        UiHelper.showLoading(getActivity());
    }

    // 新手指引
    private void openNewerGuide() {
        // Needs a loaded index response with a non-blank url; before that, a tap on the guide does
        // nothing.
        if (indexInfo != null && !StringUtils.isBlank(indexInfo.url)) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("com.renvevan.tpm.extra.TITLE", indexInfo.title);
            intent.putExtra("com.renvevan.tpm.extra.URL", indexInfo.url);
            getActivity().startActivity(intent);
        }
    }

    private void queryAccount() {
        // On success under ACCOUNT_QUERY the available amount is formatted with MoneyFormatter
        // into potAvailableText.
        AccountQueryMode.query(this, IMode.RETURN_TYPE_IGNORE);
    }



    /**
     * Per-action recovery before the base class handles the error itself: cached buy and sell data
     * on first failure, default account text with an unknown status, or dropping the pending link.
     */
    @Override
    public int handleError(ApiAction action, int code, String message, int type) {
        if (action == ApiAction.SCROLL_BUY_INFO) {
            if (buyInfo == null) {
                buyInfo = appConfig.getDataCachePrefs().getScrollBuyInfo();
                showBuyInfo(buyInfo);
            }
        }
        else if (action == ApiAction.SCROLL_SELL_INFO) {
            if (sellInfo == null) {
                sellInfo = appConfig.getDataCachePrefs().getScrollSellInfo();
                showSellInfo(sellInfo);
            }
        } else if (action == ApiAction.IS_SET_PAY_PWD) {
            // Resetting to null makes the next tap on the account entry query the status again
            // instead of acting on a stale value.
            payPwdStatus = null;
            // 显示默认内容
            potAvailableText.setText(R.string.fragment_home_pot_open);
        } else if (action == ApiAction.CHECK_LOGIN_STATE) {
            pendingLogin = null;
        }
        return super.handleError(action, code, message, type);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void onViewCreated(View v) {

        // 广告区域按屏幕宽度以 360:154 的比例设置高度
        View img = v.findViewById(R.id.view_ad);
        int width = UiHelper.getScreenWidth();
        // Height is width scaled by 154/360; a 1080 px wide screen gives (int)(1080 / 360.0 *
        // 154.0) = 462 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int)(width/360.0*154.0));
        img.setLayoutParams(lp);

        bannerScrollView = (VerticalHorizontalScrollView) v.findViewById(R.id.scroll_view_banner_info);
        adInfoAdapter = new BannerAdAdapter(getActivity());
        adImage = (ImageView) v.findViewById(R.id.iv_ad_info);
        adSlider = (CSliderView) v.findViewById(R.id.slider_view_ad_info);

        // 添加css 之后滚动广告图片
        adInfoWithCssView = v.findViewById(R.id.view_ad_info_with_css);
        adInfoWithCssScrollView = (PageAutoScrollView) v.findViewById(R.id.scroll_view_ad_info_with_css);
        adInfoWithCssScrollView.setInAnim(R.anim.anim_in_scroll_campaign_info);
        adInfoWithCssScrollView.setOutAnim(R.anim.anim_out_scroll_campaign_info);
        adInfoWithCssAdapter = new ScrollAdAdapter(getActivity());

        // 投股金
        v.findViewById(R.id.view_pot).setOnClickListener(this);
        potAvailableText = (TextView) v.findViewById(R.id.tv_pot_available);

        // 新手指引
        v.findViewById(R.id.view_newer_guide).setOnClickListener(this);

        newerGuideTitle = (TextView) v.findViewById(R.id.tv_newer_guide_title);
        newerGuideDesc = (TextView) v.findViewById(R.id.tv_newer_guide_desc);

        // 热门股票排行
        v.findViewById(R.id.view_hot_stock_rank).setOnClickListener(this);

        hotStockRankText = (TextView) v.findViewById(R.id.tv_hot_stock_rank);

        // 买点
        v.findViewById(R.id.view_buy_on_point).setOnClickListener(this);
        buyOnPointText = (TextView) v.findViewById(R.id.tv_buy_on_point);

        // 卖出信息
        sellInfoScrollView = (PageAutoScrollView) v.findViewById(R.id.scroll_view_sell_info);
        sellInfoScrollView.setInAnim(R.anim.anim_fragment_in_from_right);
        sellInfoScrollView.setOutAnim(R.anim.anim_fragment_out_to_left);
        sellInfoAdapter = new SellInfoAdapter(getActivity());

        // 买入信息
        buyInfoListView = (CNoScrollListView) v.findViewById(R.id.scroll_view_buy_info);
        buyInfoAdapter = new BuyInfoAdapter(getActivity());
        // The buy list keeps one adapter for the fragment's life; showBuyInfo only swaps its items
        // and calls updateItems.
        buyInfoListView.setAdapter(buyInfoAdapter);

        // 底部小文字说明
        bottomTipsView = v.findViewById(R.id.view_bottom_tips);
        bottomTipsText = (TextView) v.findViewById(R.id.tv_bottom_tips);

        // 开始两项定时任务
        startTaskWithType(6, 1);
        startTaskWithType(60, 2);
    }

    @Override
    public void onSuccess(ApiAction action, BaseMode response, int type) {
        if (action == ApiAction.SCROLL_HOME_AD_INFO) {
            showAdInfo((HomeAdInfo) response);
            // The flag is set only after a successful response, so a failed ad request is retried
            // on the next showView.
            adInfoLoaded = true;
        } else if (action == ApiAction.SCROLL_HOME_AD_INFO_WITH_CSS) {
            showAdInfoWithCss((HomeAdWithCss) response);
            adInfoWithCssLoaded = true;
        } else if (action == ApiAction.SCROLL_BUY_INFO) {
            buyInfo = (BuyScrollInfo) response;
            showBuyInfo(buyInfo);
            // 保存数据
            appConfig.getDataCachePrefs().saveScrollBuyInfo(buyInfo);
        } else if (action == ApiAction.SCROLL_SELL_INFO) {
            sellInfo = (SellScrollInfo) response;
            showSellInfo(sellInfo);
            appConfig.getDataCachePrefs().saveScrollSellInfo(sellInfo);
        } else if (action == ApiAction.GET_INDEX_INFO) {
            // 显示大盘信息
            indexInfo = (IndexInfo) response;
            showIndexInfo(indexInfo);
        }  else if (action == ApiAction.IS_SET_PAY_PWD) {
            payPwdStatus = (IsSetPayPwdResponse) response;
            // "Y" means the password is set, so the account balance is queried; any other value
            // shows the default open text.
            if ("Y".equals(payPwdStatus.is_set_paypass)) {
                // 已开通
                queryAccount();
            } else {
                potAvailableText.setText(R.string.fragment_home_pot_open);
            }
        } else if (action == ApiAction.SET_PAY_PWD_URL) {
            SetPayPwdUrlResponse res = (SetPayPwdUrlResponse) response;
            openWebPage(res.redirect_url);
        } else if (action == ApiAction.ACCOUNT_QUERY) {
            AccountQueryMode mode = (AccountQueryMode) response;
            // Displays the available amount formatted by MoneyFormatter through the pot-available
            // string.
            potAvailableText.setText(getString(R.string.fragment_home_pot_available, MoneyFormatter.formatMoney(mode.available)));
        } else if (action == ApiAction.CHECK_LOGIN_STATE) {
            String loginState = ((LoginStateMode) response).result;
            // Only a "Y" result opens the stored link; any other result is treated as a session
            // timeout.
            if ("Y".equals(loginState)) {
                if (pendingLogin != null) {
                    openLink(pendingLogin.url, pendingLogin.title, pendingLogin.redirect);
                }
            } else {
                onSessionTimeout(action);
            }
            // Cleared in both branches so the same link is never opened twice by a later check.
            pendingLogin = null;
        }
    }

    @Override
    public void showView() {
        super.showView();

        if (!adInfoLoaded) {
            // Ads are requested on each show until one load succeeds, after which the loaded flags
            // suppress further requests.
            loadAdInfo(5);
        }

        if (!adInfoWithCssLoaded) {
            loadAdInfoWithCss();
        }

        // Restarted on every show because hideView stops all three carousels.
        bannerScrollView.startAutoScroll(3);
        adInfoWithCssScrollView.startAutoScroll(3);
        sellInfoScrollView.startAutoScroll(3);

        // 仅在首次显示时检查投股金状态
        if (isEnabled()) {
            if (appConfig.isLoggedIn()) {
                // Logged-in users get a status query with RETURN_TYPE_IGNORE; logged-out users
                // just see the default open text.
                IsSetPayPwdResponse.queryIsSetPayPwd(this, IMode.RETURN_TYPE_IGNORE);
            } else {
                potAvailableText.setText(R.string.fragment_home_pot_open);
            }

            disable();
        }


    }

    @Override
    public void onCount(int type) {
        super.onCount(type);
        if (type == 1) {
            loadBuyInfo();
            loadIndexInfo();
        } else if (type == 2) {
            loadSellInfo();
        }
    }

    @Override
    public void hideView() {
        // Stops auto scrolling while the fragment is hidden; showView starts it again.
        super.hideView();
        sellInfoScrollView.stopAutoScroll();
        adInfoWithCssScrollView.stopAutoScroll();
        bannerScrollView.stopAutoScroll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_pot:
                // 打开投股金模式
                if (appConfig.isLoggedIn()) {
                    // With no status known yet the tap only starts a query, so the user has to tap
                    // again once it arrives.
                    if (payPwdStatus == null) {
                        // 如果还没查询到,就需要进行查询
                        loadPayPwdStatus();
                    } else if ("Y".equals(payPwdStatus.is_set_paypass)) {
                        // With the password set the tap calls openPotAccount, which shows the
                        // loading indicator; otherwise the setup URL is fetched.
                        openPotAccount();
                    } else {
                        setPayPwd();
                    }
                } else {
                    getActivity().openProductLogin();
                }
                break;

            case R.id.view_newer_guide:
                // 新手引导
                openNewerGuide();
                break;

            case R.id.view_hot_stock_rank:
                // 热门股票排行
                openProductPage(4);
                break;

            case R.id.view_buy_on_point:
                // 买点
                openProductPage(5);
                break;

            default:
                break;
        }
    }

}
