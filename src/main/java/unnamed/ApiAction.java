/*
 * Lists every server action with the channel that picks its base address and the string that
 * completes the url. getUrl joins the channel's base name from ServiceNames with that string.
 * isPost tells a caller how to send the parameters, and it depends on the channel alone. getValue
 * also serves as a request field, as when HandicapResult copies it into opt.
 */
package unnamed;

/**
 * Server actions. Each one is sent to the base address of its channel plus its value.
 */
public enum ApiAction {
    /**
     * PLATFORM actions take the default branch of getUrl and are posted.
     */
    ACCOUNT_FUND_QUERY(ChannelType.PLATFORM, "account_fund_query"),
    ACCOUNT_QUERY(ChannelType.PLATFORM, "account_query"),
    /**
     * H5 actions resolve against ServiceNames.getH5Name() and are posted like every action outside
     * HQ.
     */
    AGREEMENT_DETAIL(ChannelType.H5, "agreement_detail"),
    /**
     * USER actions resolve against ServiceNames.getUserName() and are posted.
     */
    CHANGE_PWD(ChannelType.USER, "change_pwd"),
    CHECK_FORGET_MOBILE_VERIFY(ChannelType.USER, "check_forget_mobile_verify"),
    CHECK_LOGIN_STATE(ChannelType.USER, "check_login_state"),
    CHECK_LOGIN_VERIFY_IMG(ChannelType.USER, "check_login_verify_img"),
    CHECK_NEW_PHONE_VERIFY(ChannelType.USER, "check_new_phone_verify"),
    CHECK_ORIGINAL_PHONE_VERIFY(ChannelType.USER, "check_original_phone_verify"),
    COMMON_QUESTION(ChannelType.H5, "common_question"),
    CONFIRM_PROTOCOL_FREEZE(ChannelType.PLATFORM, "confirm_protocol_freeze"),
    CONFIRM_RISK(ChannelType.PLATFORM, "confirm_risk"),
    COOPERATION_STATUS(ChannelType.PLATFORM, "cooperation_status"),
    CREATE_TRADE(ChannelType.PLATFORM, "create_trade"),
    FIRST_OPEN_APP(ChannelType.PLATFORM, "first_open_app"),
    FORGET_PAY_PWD_URL(ChannelType.PLATFORM, "forget_pay_pwd_url"),
    FORGET_RESET_PWD(ChannelType.USER, "forget_reset_pwd"),
    /**
     * HQ actions are the only ones for which isPost returns false.
     */
    GET_15K(ChannelType.HQ, "get_15k"),
    GET_30K(ChannelType.HQ, "get_30k"),
    GET_5K(ChannelType.HQ, "get_5k"),
    GET_ADINFO(ChannelType.PLATFORM, "get_adinfo"),
    GET_ADINFO_WITHOUT_UID(ChannelType.PLATFORM, "get_adinfo_without_uid"),
    GET_AD_LAYER_INFO(ChannelType.PLATFORM, "get_ad_layer_info"),
    GET_AD_LAYER_INFO_WITHOUT_UID(ChannelType.PLATFORM, "get_ad_layer_info_without_uid"),
    GET_ALL_AGREEMENT_LIST(ChannelType.PLATFORM, "get_all_agreement_list"),
    GET_FINISH_LIST(ChannelType.PLATFORM, "get_finish_list"),
    GET_FORGET_MOBILE_VERIFY(ChannelType.USER, "get_forget_mobile_verify"),
    GET_HANDICAP(ChannelType.HQ, "get_handicap"),
    GET_HQ_LIST(ChannelType.HQ, "get_hq_list"),
    GET_INDEX_INFO(ChannelType.PLATFORM, "get_index_info"),
    GET_K(ChannelType.HQ, "get_k"),
    GET_LOGIN_VERIFY_IMG(ChannelType.USER, "get_login_verify_img"),
    GET_MINUTE(ChannelType.HQ, "get_minute"),
    GET_MY_CUSTOMER_SERVICE(ChannelType.PLATFORM, "get_my_customer_service"),
    GET_NEW_PHONE_VERIFY(ChannelType.USER, "get_new_phone_verify"),
    GET_NEW_TIPS_INFO(ChannelType.PLATFORM, "get_new_tips_info"),
    GET_OPERATE_LIST(ChannelType.PLATFORM, "get_operate_list"),
    GET_ORIGINAL_PHONE_VERIFY(ChannelType.USER, "get_original_phone_verify"),
    GET_POPUP_MESSAGE(ChannelType.PLATFORM, "get_popup_message"),
    GET_RANK_LIST(ChannelType.PLATFORM, "get_rank_list"),
    GET_REGISTER_VERIFY_IMG(ChannelType.USER, "get_register_verify_img"),
    GET_TIME(ChannelType.PLATFORM, "get_time"),
    GET_USER_COUPON(ChannelType.PLATFORM, "get_user_coupon"),
    GET_USER_STOCK_LIST(ChannelType.PLATFORM, "get_user_stock_list"),
    INCOME_TIME(ChannelType.H5, "income_time"),
    IS_SET_PAY_PWD(ChannelType.PLATFORM, "is_set_pay_pwd"),
    IS_WORK_DAY(ChannelType.PLATFORM, "is_work_day"),
    LETTER_DETAIL(ChannelType.H5, "letter_detail"),
    LOGIN(ChannelType.USER, "login"),
    LOGOUT(ChannelType.USER, "logout"),
    MATCH_CONFIRM_INVESTOR(ChannelType.PLATFORM, "match_confirm_investor"),
    MODIFY_PAY_PWD_URL(ChannelType.PLATFORM, "modify_pay_pwd_url"),
    MSG_LIST(ChannelType.PLATFORM, "msg_list"),
    MSG_NEED_NOTICE(ChannelType.PLATFORM, "msg_need_notice"),
    MSG_PREPARE(ChannelType.PLATFORM, "msg_prepare"),
    ORDER_STATUS(ChannelType.PLATFORM, "order_status"),
    PLATFORM_STRATEGY_AGREEMENT(ChannelType.H5, "platform_strategy_agreement"),
    PRE_ORDER_CHECK(ChannelType.PLATFORM, "pre_order_check"),
    PRIVATE_POLICY(ChannelType.H5, "private_policy"),
    PRODUCT_BUY_STATUS(ChannelType.PLATFORM, "product_buy_status"),
    PRODUCT_DEAL_LIST(ChannelType.PLATFORM, "product_deal_list"),
    PRODUCT_ORDER_DETAILS(ChannelType.PLATFORM, "product_order_details"),
    PRODUCT_PRE_BUY_CHECK(ChannelType.PLATFORM, "product_pre_buy_check"),
    PRODUCT_PROFIT(ChannelType.PLATFORM, "product_profit"),
    PRODUCT_SETTLEMENT_ORDERS(ChannelType.PLATFORM, "product_settlement_orders"),
    PROD_URL(ChannelType.H5, "prod_url"),
    PROTOCOL_CONTENT(ChannelType.PLATFORM, "protocol_content"),
    PROTOCOL_SIGN(ChannelType.PLATFORM, "protocol_sign"),
    PROTOCOL_UNSIGNED(ChannelType.PLATFORM, "protocol_unsigned"),
    PUBLIC_SELL_ORDER(ChannelType.PLATFORM, "public_sell_order"),
    P_ARTICLE_CONTENT(ChannelType.PLATFORM, "p_article_content"),
    P_ARTICLE_LIST(ChannelType.PLATFORM, "p_article_list"),
    READ_MESSAGE(ChannelType.PLATFORM, "read_message"),
    REGISTER(ChannelType.USER, "register"),
    REGISTER_AGREEMENT(ChannelType.H5, "register_agreement"),
    SCHEME(ChannelType.PLATFORM, "scheme"),
    SCHEME_DETAIL(ChannelType.PLATFORM, "scheme_detail"),
    SCROLL_BUY_INFO(ChannelType.PLATFORM, "scroll_buy_info"),
    SCROLL_HOME_AD_INFO(ChannelType.PLATFORM, "scroll_home_ad_info"),
    SCROLL_HOME_AD_INFO_WITH_CSS(ChannelType.PLATFORM, "scroll_home_ad_info_with_css"),
    SCROLL_SELL_INFO(ChannelType.PLATFORM, "scroll_sell_info"),
    SET_NICKNAME(ChannelType.USER, "set_nickname"),
    SET_PAY_PWD_URL(ChannelType.PLATFORM, "set_pay_pwd_url"),
    UPDATE_PATH_GET(ChannelType.PLATFORM, "update_path_get"),
    USER_APPLY_QUAL(ChannelType.PLATFORM, "user_apply_qual"),
    USER_DEVICE(ChannelType.PLATFORM, "user_device"),
    USER_GET_QUAL_TEMP(ChannelType.PLATFORM, "user_get_qual_temp"),
    USER_INFO(ChannelType.USER, "user_info"),
    WORK_DAY_INFO(ChannelType.PLATFORM, "work_day_info");

    /**
     * Fixed for each constant; getUrl switches on it.
     */
    private final ChannelType channel;
    /**
     * The path tail appended to the base name, and the string that getValue hands out.
     */
    private final String value;

    ApiAction(ChannelType channel, String value) {
        this.channel = channel;
        this.value = value;
    }

    /**
     * Example: LOGIN yields ServiceNames.getUserName() + "login". The base name is read on each
     * call and not stored, so a change in ServiceNames applies to every later url. PLATFORM has no
     * case of its own and takes the default branch.
     */
    public String getUrl() {
        switch (channel) {
            case USER:
                return ServiceNames.getUserName() + value;
            case HQ:
                return ServiceNames.getHqName() + value;
            case H5:
                return ServiceNames.getH5Name() + value;
            default:
                return ServiceNames.getPlatformName() + value;
        }
    }

    /**
     * Returns only the path tail, without the base address; getUrl gives the full address.
     */
    public String getValue() {
        return value;
    }

    /**
     * Quote-server actions are fetched with a query string; all others are posted.
     */
    public boolean isPost() {
        // Example: GET_K is fetched with a query string, while GET_TIME is posted.
        return channel != ChannelType.HQ;
    }
}
