/*
 * Static UI utility layer that holds the application context, display metrics and a typeface, all
 * set up once by init(). Every helper that formats strings, converts units or reads resources
 * depends on init() having run first. The formatting helpers fill string resources with amounts
 * scaled to thousands, ten-thousands or hundred-millions. The dialog helpers build TipsDialog
 * instances or plain Dialogs, show them, and hand button presses back through TipsDialog.Callback.
 * The navigation helpers start activities with the extras and flags those activities need.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.mine.UserPotAccountActivity;
import com.renvevan.tpm.activity.mine.UserQuotaTempActivity;
import com.renvevan.tpm.ui.CTipsContentView;

public class UiHelper {
    /**
     * Set only by init(); all resource and string lookups go through it, so these helpers need
     * init() to have run first.
     */
    private static Context appContext;

    private static DisplayMetrics displayMetrics;

    private static Typeface typeface;

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 60 dp at density
     * 2.0 gives 120.5, which casts to 120; 1 dp at density 1.5 gives 2.0, which casts to 2.
     */
    public static int dp2px(float dp) {
        return (int)(displayMetrics.density * dp + 0.5f);
    }

    public static void showLongToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        // Anchored at the bottom of the screen and lifted by 60 dp converted to pixels.
        toast.setGravity(Gravity.BOTTOM, 0, UiHelper.dp2px(60));
        toast.show();
    }

    public static void showShortToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, UiHelper.dp2px(60));
        toast.show();
    }

    public static int getColor(int resId) {
        return appContext.getResources().getColor(resId);
    }

    public static String getResString(int resId) {
        return appContext.getString(resId);
    }

    public static int getDimenPixels(int resId) {
        return appContext.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Passes the int as the format argument of the stock_amount string.
     */
    public static String formatAmount(int amount) {
        return getFormattedString(R.string.stock_amount, amount);
    }

    public static String formatSpaceAmount(int amount) {
        return getFormattedString(R.string.stock_space_amount, amount);
    }

    public static String formatCnyAmount(float amount) {
        // Below one hundred million, the amount is divided by ten thousand and gets the
        // ten-thousand suffix; otherwise it is divided by one hundred million. For example,
        // 50,000,000 becomes 5000 and 250,000,000 becomes 2.5 before MoneyFormatter formats them.
        if (amount < 100000000)
            return MoneyFormatter.formatMoney(amount / 10000.0)
                    + getResString(R.string.stock_ten_thousand);
        else
            return MoneyFormatter.formatMoney(amount / 100000000.0)
                    + getResString(R.string.stock_hundred_million);
    }

    public static String formatFee(double fee) {
        return getFormattedString(R.string.stock_fee, MoneyFormatter.formatMoney(fee));
    }

    public static TipsDialog createTipsDialog(Context context, int iconRes,
            int tips1Res, int tipsBottomRes) {
        // Passing 0 as tips2Res hides the second tip line.
        return createTipsDialogFull(context, iconRes, tips1Res, 0, tipsBottomRes);
    }

    public static TipsDialog createTipsDialogFull(Context context, int iconRes,
            int tips1Res, int tips2Res, int tipsBottomRes) {
        // dialog_style2 is added as content first, so the ids looked up below can be found in the
        // dialog.
        TipsDialog dialog = new TipsDialog.Builder(context)
                .setLayout(R.layout.dialog_style2).build();

        ((ImageView) dialog.findViewById(R.id.iv_title)).setImageResource(iconRes);
        ((TextView) dialog.findViewById(R.id.tv_dialog_tips1)).setText(tips1Res);
        TextView tips2View = (TextView) dialog.findViewById(R.id.tv_dialog_tips2);
        // 0 is never a valid resource id, so it serves here as the signal for no second line.
        if (tips2Res == 0) {
            tips2View.setVisibility(View.GONE);
        } else {
            tips2View.setText(tips2Res);
            tips2View.setVisibility(View.VISIBLE);
        }

        // With 0, the bottom text stays as the layout defines it.
        if (tipsBottomRes != 0) {
            ((TextView) dialog.findViewById(R.id.tv_dialog_tips_bottom)).
                setText(tipsBottomRes);
        }
        return dialog;
    }

    public static TipsDialog createTipsDialogWithText(Context context, int iconRes, int tips1Res,
            CharSequence bottomTips) {
        TipsDialog dialog = new TipsDialog.Builder(context)
                .setLayout(R.layout.dialog_style2).build();

        ((ImageView) dialog.findViewById(R.id.iv_title)).setImageResource(iconRes);
        ((TextView) dialog.findViewById(R.id.tv_dialog_tips1)).setText(tips1Res);
        // This variant never shows the second tip line and always sets the bottom text from the
        // given sequence.
        dialog.findViewById(R.id.tv_dialog_tips2).setVisibility(View.GONE);

        ((TextView) dialog.findViewById(R.id.tv_dialog_tips_bottom)).
            setText(bottomTips);

        return dialog;
    }

    public static String formatTradeFund(int amount) {
        // Integer division truncates: 5000 gives 5 with the thousand string, 9999 gives 9, and
        // 25000 gives 2 with the ten-thousand string.
        if (amount < 10000) {
            return getFormattedString(R.string.stock_trade_fund_thousand, amount / 1000);
        } else {
            return getFormattedString(R.string.stock_trade_fund, amount / 10000);
        }
    }

    public static String getFormattedString(int resId, Object... args) {
        // args is passed on as the format arguments of the resource string.
        return appContext.getString(resId, args);
    }

    public static String formatTenThousand(long amount) {
        // Dividing by 10000.0 keeps the fraction; for example, 123456 becomes 12.3456 before
        // formatting.
        return MoneyFormatter.formatMoney(amount / 10000.0) +
            getResString(R.string.stock_ten_thousand);
    }

    /**
     * Shows a non-cancelable loading dialog with a frame animation. The runnable handed to
     * App.postDelayed with 2000 then stops the animation, opens UserPotAccountActivity and
     * dismisses the dialog.
     */
    public static void showLoading(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_pot_loading);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Relies on the iv_loading drawable in the layout being an AnimationDrawable; the cast
        // fails otherwise.
        final AnimationDrawable animation = (AnimationDrawable)
              ((ImageView) dialog.findViewById(R.id.iv_loading)).getDrawable();
        animation.start();
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.stop();
                Intent intent = new Intent(context, UserPotAccountActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        }, 2000);
    }

    /**
     * The positive slot carries the no-inform label with noCallback, and the negative slot the
     * confirm label with okCallback, so noCallback receives 1 and okCallback receives 2.
     */
    public static void showRiskInform(Context context, PreBuyCheck preBuyCheck,
            TipsDialog.Callback noCallback, TipsDialog.Callback okCallback) {
        new TipsDialog.Builder(context).setTitleResAndContent(R.string.risk_inform,
                Html.fromHtml(preBuyCheck.msg))
                .setPositiveButtonRes(R.string.risk_no_inform, noCallback)
                .setNegativeButtonRes(R.string.btn_confirm, okCallback).build().show();
    }

    public static void showRiskNotice(Context context, final PreBuyCheck preBuyCheck,
            TipsDialog.Callback buyCallback, TipsDialog.Callback cancelCallback) {
        // Only one button is set, holding cancelCallback; the message text comes from
        // preBuyCheck.msg parsed as HTML.
        TipsDialog dialog = new TipsDialog.Builder(context).setLayout(R.layout.layout_risk_notice)
                .setPositiveButtonRes(R.string.risk_notice_know, cancelCallback).build();
        ((TextView)dialog.findViewById(R.id.tv_title_content)).setText(Html.fromHtml(preBuyCheck.msg));

        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb);
        // A tap anywhere on the checkbox container toggles the checkbox.
        dialog.findViewById(R.id.container_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        // Every dismissal, including the one from the single button, is reported to the notice
        // manager.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                App.getInstance().getNoticeManager().onNoticeDismissed();
            }
        });
        dialog.show();
    }

    public static void showAdDialog(Context context, String image, TipsDialog.Callback closeCallback,
            TipsDialog.Callback openCallback) {
        // A plain Dialog rather than a TipsDialog, closed only by the close icon or by tapping the
        // image.
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_adinfo);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Both click handlers dismiss first, then pass the clicked view's id, not 1 or 2, to their
        // callback.
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (closeCallback != null) {
                    closeCallback.onButtonClick(R.id.iv_close);
                }
            }
        });

        ImageView iv = (ImageView)dialog.findViewById(R.id.iv_ad_info);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (openCallback != null) {
                    openCallback.onButtonClick(R.id.iv_ad_info);
                }
            }
        });

        dialog.show();

        ImageUtils.loadImage(image, iv);
    }

    public static void showCxNotice(Context context, PreBuyCheck preBuyCheck,
            TipsDialog.Callback cancelCallback, TipsDialog.Callback okCallback) {
        // Same button arrangement as showRiskInform: cancelCallback receives 1 and okCallback
        // receives 2.
        new TipsDialog.Builder(context).setTitleResAndContent(R.string.cx_notice_title,
                Html.fromHtml(preBuyCheck.msg))
                .setPositiveButtonRes(R.string.auth_cancel, cancelCallback)
                .setNegativeButtonRes(R.string.auth_confirm, okCallback).build().show();
    }

    public static void showConfirmDialog(Context context, String info,
            TipsDialog.Callback cancelCallback, TipsDialog.Callback okCallback) {
        // info goes into the content-only title view; cancel is the positive button (1) and
        // confirm is the negative button (2).
        new TipsDialog.Builder(context).setTitle(info)
            .setPositiveButtonRes(R.string.btn_cancel, cancelCallback)
            .setNegativeButtonRes(R.string.cx_notice_confirm, okCallback).build().show();
    }

    public static void showAuthNotice(Context context, PreBuyCheck preBuyCheck,
            TipsDialog.Callback cancelCallback, TipsDialog.Callback okCallback) {
        // Same button mapping as showCxNotice, with the auth notice title.
        new TipsDialog.Builder(context).setTitleResAndContent(R.string.auth_notice,
                Html.fromHtml(preBuyCheck.msg))
                .setPositiveButtonRes(R.string.auth_cancel, cancelCallback)
                .setNegativeButtonRes(R.string.auth_confirm, okCallback).build().show();
    }

    public static void showActiveDialog(Context context, TipsDialog.Callback returnCallback,
            TipsDialog.Callback doitCallback) {
        // No bottom text resource is given, so the layout's own bottom text remains; return is
        // positive (1) and do-it-now is negative (2).
        TipsDialog dialog = createTipsDialogFull(context, R.drawable.pop_3,
            R.string.user_pot_account_active_dialog_title,
            R.string.user_pot_account_active_dialog_title2, 0);
        dialog.setPositiveButtonRes(R.string.btn_return, returnCallback);
        dialog.setNegativeButtonRes(R.string.btn_do_it_now, doitCallback);
        dialog.show();
    }

    public static void dialPhone(Context context, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // NEW_TASK lets a non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Must run once before any other helper. It stores the context, reads the default display's
     * metrics and loads the typeface from assets.
     */
    public static void init(Context appContext) {
        UiHelper.appContext = appContext;
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        typeface = Typeface.createFromAsset(appContext.getAssets(), "DIN-Medium.otf");
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static void showTipsInfo(Context context, TipsInfoMode result) {
        // No TipsDialog buttons are set, so the bottom button bar keeps its layout default and
        // closing relies on the btn_negative listener set below.
        final TipsDialog dialog = new TipsDialog.Builder(context).
            setLayout(R.layout.dialog_tips_info).build();

        CTipsContentView contentView = (CTipsContentView) dialog.findViewById(R.id.view_tips_content);
        contentView.setTipsInfo(result);

        // This listener only dismisses the dialog and runs no callback.
        dialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void startUserQuotaActivity(Context context, int type) {
        Intent intent = new Intent(context, UserQuotaTempActivity.class);
        // The type is stored under the TYPE extra key for UserQuotaTempActivity to read.
        intent.putExtra("com.renvevan.tpm.extra.TYPE", type);
        context.startActivity(intent);
    }

    public static void openProductFragment(Context context, int which) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.WHICH_FRAGMENT", which);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing ProductActivity in the task:
        // activities above it are finished and the intent is delivered to it instead of creating a
        // new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openProductActivity(Context context) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
