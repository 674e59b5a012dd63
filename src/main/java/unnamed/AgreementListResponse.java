/*
 * Queries the full agreement list and receives it as records of id and name pairs.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class AgreementListResponse extends BaseMode {
    public List<AgreementItem> records;

    /**
     * Both fields have fixed defaults, and queryAgreementList sends a fresh instance unchanged, so
     * the request always carries user_type 1 and product_type 21.
     */
    public static class AgreementListRequest implements IMode {
        public int user_type  = 1;
        public int product_type  = 21;
    }

    public static class AgreementItem implements IMode {
        public int id;
        public String name;
    }

    public static void queryAgreementList(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(
                ApiAction.GET_ALL_AGREEMENT_LIST, new AgreementListRequest(), AgreementListResponse.class);
    }
}
