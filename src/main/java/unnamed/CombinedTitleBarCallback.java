package unnamed;

import com.renvevan.tpm.ui.CTitleBar;

/**
 * @description 标题栏接口
 */
public interface CombinedTitleBarCallback
        extends CTitleBar.TitleBarClickListener, NetworkProxy.Listener,
        CountdownTimer.CountListener {

}
