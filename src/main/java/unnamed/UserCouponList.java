/*
 * Fetches the user's coupons: request passes null in place of a request object along with the
 * caller's requestId, and each UserCoupon carries a fund and scheme_num.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class UserCouponList extends BaseMode {
    public static void request(NetworkProxy.Listener listener, int requestId) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.GET_USER_COUPON, null, UserCouponList.class, requestId, false);
    }

    public List<UserCoupon> record;

    public static class UserCoupon implements IMode {
        public int fund;
        public int scheme_num;
    }
}
