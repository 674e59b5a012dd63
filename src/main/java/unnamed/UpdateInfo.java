/*
 * Sends a software name under UPDATE_PATH_GET. The reply is read from a nested res_data object
 * holding a flag, url, notice and version string.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class UpdateInfo extends BaseMode{

    public UpdateResult res_data;

    public static class UpdateRequest implements IMode {
        // 软件名称
        public String name;
    }

    public static class UpdateResult implements IMode {
        // 是否需要更新
        public int flag;
        // 更新的下载链接
        public String url;
        // 更新内容
        public String notice;
        // 版本标示
        public String version;
    }

    public static void requestUpdate(UpdateRequest request,  NetworkProxy.Listener listener) {
        // Unlike the other models, the proxy gets an extra argument, 5, and the dispatch call
        // passes true where most of them pass false.
        NetworkProxy proxy = new NetworkProxy(listener, 5);

        proxy.dispatchRequestByClass(ApiAction.UPDATE_PATH_GET, request, UpdateInfo.class, 0, true);
    }
}
