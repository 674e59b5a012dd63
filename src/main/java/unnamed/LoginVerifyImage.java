/*
 * Requests a verification image at the caller's width and height, asks for an image type and tags
 * the request with the device UUID. The reply class given to the proxy is BaseMode.ByteArrayMode
 * rather than this class.
 */
package unnamed;

import com.renvevan.tpm.App;

import java.io.Serializable;

public class LoginVerifyImage extends BaseMode {

    public static class LoginVerifyImageRequest implements Serializable {
        // 请求图片的文件格式
        String Accept;
        //校验码图片宽
        String width;
        //校验码图片高
        String height;
        //校验码字符字号
        String fontSize;
        //UUID
        String UUID;
    }

    public static void requestLoginVerifyImage(int width, int height, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        LoginVerifyImageRequest request = new LoginVerifyImageRequest();
        request.Accept = "image/*";
        request.width = Integer.toString(width);
        request.height = Integer.toString(height);
        // The font size comes from UiHelper.dp2px(16.0F), not from the width or height arguments,
        // and like them it is sent as a decimal string.
        request.fontSize = Integer.toString(UiHelper.dp2px(16.0F));
        request.UUID = App.getDeviceManager().getUuid();
        proxy.dispatchRequestByClass(ApiAction.GET_LOGIN_VERIFY_IMG, request, BaseMode.ByteArrayMode.class, 0, false);
    }
}
