/*
 * Sends a caller-filled device type and identifier under USER_DEVICE; the reply class adds no
 * fields of its own to BaseMode.
 */
package unnamed;

import java.io.Serializable;

public class UserDeviceReport extends BaseMode {

    public static void reportDevice(DeviceInfo info, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.dispatchRequestByClass(ApiAction.USER_DEVICE, info, UserDeviceReport.class, 0, false);
    }

    public static class DeviceInfo implements Serializable {
        // 设备类型
        public int dev_type;
        //设备标识
        public String dev_id;
    }
}
