/*
 * Sends a caller-filled product type under PRODUCT_PRE_BUY_CHECK. The reply is modeled as a result
 * string plus a reason code, phone number, message id and detail text.
 */
package unnamed;

import java.io.Serializable;

public class PreBuyCheck extends BaseMode {

    public String result;

    //原因
    public int reason;
    //电话号码
    public String tel;
    //消息ID
    public String msg_id;
    //返回的详细信息
    public String msg;

    public static class PreBuyCheckRequest implements Serializable {

        //产品类型
        public String p_type;
    }

    public static void requestPreBuyCheck(PreBuyCheckRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.dispatchRequestByClass(ApiAction.PRODUCT_PRE_BUY_CHECK, request, PreBuyCheck.class, 0, false);
    }
}
