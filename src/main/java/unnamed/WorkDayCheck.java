/*
 * Asks whether a date is a work day: request wraps the date string, unchecked, in a
 * WorkDayRequest, sends it with sendRequest, and reads back a result string.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class WorkDayCheck extends BaseMode {
    public static void request(String date, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        WorkDayRequest request = new WorkDayRequest();
        request.date = date;
        proxy.sendRequest(ApiAction.IS_WORK_DAY, request, WorkDayCheck.class);
    }

    public String result;

    public static class WorkDayRequest implements IMode {
        String date;
    }
}
