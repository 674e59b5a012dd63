/*
 * Submits a qualification application made of tid, type and qual_content and reads back a result
 * string.
 */
package unnamed;

import java.io.Serializable;

public class UserApplyQualResponse extends BaseMode {
    public String result;

    public static class UserApplyQualRequest implements Serializable {
        public int tid;
        public int type;
        public String qual_content;
    }

    /**
     * req goes to the proxy unchanged; its fields are not checked here.
     */
    public static void applyUserQual(UserApplyQualRequest req,
                                     NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.USER_APPLY_QUAL, req, UserApplyQualResponse.class, 0, true);
    }
}
