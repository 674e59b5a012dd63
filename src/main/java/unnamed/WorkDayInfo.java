/*
 * Models whether today is a trading day and the nearest trading date string, fetched under
 * WORK_DAY_INFO with no request object.
 */
package unnamed;

public class WorkDayInfo extends BaseMode {

    //当天是否是交易日
    public int today_work;
    //距离当前交易日最近的一个交易日
    public String pre_date;


    public static void requestWorkDayInfo(NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);

        proxy.sendRequest(ApiAction.WORK_DAY_INFO, null, WorkDayInfo.class);
    }
}
