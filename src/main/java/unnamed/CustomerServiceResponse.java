/*
 * Fetches a customer service url with no request body and exposes it as the single url field.
 */
package unnamed;

public class CustomerServiceResponse  extends BaseMode {
    public String url;
    public static void queryCustomerService(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.GET_MY_CUSTOMER_SERVICE, null, CustomerServiceResponse.class, 0, false);
    }
}
