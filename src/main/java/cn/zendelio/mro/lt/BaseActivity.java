/*
 * Abstract activity base that fixes the startup order for every screen: it creates the presenter,
 * sets the layout, records screen size into the global Variable fields and builds a reusable tip
 * dialog, then calls the subclass hooks for views and data. showTip fills that dialog and starts a
 * three-second countdown. When the countdown finishes it dismisses the dialog, and it can also
 * finish a chosen activity. Each dismissal rebuilds the dialog through initTip, so every tip
 * starts with the retry button hidden and no listener attached. onDestroy cancels the timer and
 * detaches that rebuild before it closes the dialog.
 */
package cn.zendelio.mro.lt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zendelio.mro.lt.mvp.BasePresenter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

import java.lang.reflect.Method;

import utils.CountDownTimer;
import utils.LogCat;
import utils.Variable;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity {
    protected P mvpPresenter;
    private TextView msg_tv;
    private ImageView img;
    private Button btn;
    private Context context;
    private CountDownTimer timer;
    private MaterialDialog tip;
    private Boolean isClosePages;
    private Context mContexts;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so it already exists when any framework
        // callback runs during creation.
        mvpPresenter = createPresenter();
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayoutID());
        context = getApplicationContext();
        Utils.init((android.app.Application) context);
        hideNavigation();
        LogCat.e("进入*************" + getClass().getName() + "*************");
        // Must run before initTip, because the tip dialog's size is computed from Variable.WIDTH
        // and Variable.HEIGHT.
        initScreenProperties(context);
        initTip();
        // Subclass hooks run last, after the layout, the screen metrics and the tip dialog are all
        // in place.
        initViewAndEvent();
        initData();
    }

    public void showTip(String msg, Boolean isReport) {
        showTip(msg, isReport, false, null, false, null);
    }

    public void showTip(String msg, Boolean isReport, Boolean closePages, Context mContexts) {
        showTip(msg, isReport, closePages, mContexts, false, null);
    }

    /**
     * isReport selects the success or failure icon. When showButton is true, callback must be
     * non-null, or a tap on the button throws. The button stays visible until the dialog is
     * dismissed and rebuilt.
     */
    public void showTip(String msg, Boolean isReport, Boolean closePages, Context mContexts, Boolean showButton, BtnCallback callback) {
        msg_tv.setText(msg);
        if (isReport) {
            img.setImageResource(R.mipmap.icon_report_success);
        } else {
            img.setImageResource(R.mipmap.icon_report_fill);
        }
        isClosePages = closePages;
        // The target context is kept only when pages should close, so the countdown finish knows
        // which activity to end.
        if (isClosePages) {
            this.mContexts = mContexts;
        }
        if (showButton) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onBtnClick();
                }
            });
        }
        // The dialog is shown only if it is not already showing. The countdown is started either
        // way.
        if (tip != null && !tip.isShowing()) {
            tip.show();
        }
        timer.start();
    }

    /**
     * Inflates a fresh pop_tip view and builds a new dialog around it. The dismiss listener calls
     * this method again, so each closed tip is replaced by a clean one with the button hidden.
     */
    private void initTip() {
        View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.pop_tip, null);
        msg_tv = view.findViewById(R.id.tv_tip_msg);
        img = view.findViewById(R.id.iv_tip_img);
        btn = view.findViewById(R.id.btn_tip_tryAgain);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(null);
        tip = new MaterialDialog.Builder(BaseActivity.this)
                .customView(view, false)
                .build();
        WindowManager.LayoutParams params = tip.getWindow()
                .getAttributes();
        // The dialog is 88 px narrower than the screen and half its height. For a 1080×1920 screen
        // that gives 992×960.
        params.width = Variable.WIDTH - 88;
        params.height = Variable.HEIGHT / 2;
        params.gravity = Gravity.CENTER;
        tip.getWindow().setAttributes(params);
        // Non-cancelable, so only the countdown's finish handler closes the tip.
        tip.setCancelable(false);
        tip.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                initTip();
            }
        });
        timer = new CountDownTimer();
        timer.setMillisInFuture(3000)
                .setCountDownInterval(1000)
                .setFinishDelegate(new CountDownTimer.FinishDelegate() {
                    @Override
                    public void onFinish() {
                        // The target activity is finished before the dialog is dismissed.
                        // Dismissal then triggers initTip, which replaces both the dialog and the
                        // timer.
                        if (tip != null && tip.isShowing()) {
                            if (isClosePages && mContexts != null) {
                                ActivityUtils.getActivityByContext(mContexts).finish();
                            }
                            tip.dismiss();
                        }
                    }
                });
    }

    /**
     * Static, and it writes process-wide fields that other classes read for layout sizes. HEIGHT
     * starts as dm.heightPixels and is replaced by the full physical height where reflection
     * succeeds.
     */
    public static void initScreenProperties(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        Variable.DENSITY = dm.density;
        Variable.WIDTH = dm.widthPixels;
        Variable.HEIGHT = dm.heightPixels;
        // On API 14–16 the height comes from Display.getRawHeight, and on API 17 and above from
        // getRealSize. Any reflection failure is swallowed, so HEIGHT keeps the metrics value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                Method mRawHeightMethod = Display.class
                        .getMethod("getRawHeight");
                Variable.HEIGHT = (Integer) mRawHeightMethod.invoke(windowManager.getDefaultDisplay());
            } catch (Exception e) {
            }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(windowManager.getDefaultDisplay(),
                        realSize);
                Variable.HEIGHT = realSize.y;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 通过传送intent进行隐藏
     */
    public void hideNavigation() {
        // An implicit broadcast with a custom action. It has an effect only if some receiver on
        // the device handles that action.
        Intent intent = new Intent("com.android.intent.hidebar");
        sendBroadcast(intent);
    }

    /**
     * intent进行显示
     */
    public void showNavigation() {
        Intent intent = new Intent("com.android.intent.showbar", null);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // The dismiss listener is removed first, so dismissing here does not call initTip and
        // build a new dialog on a destroyed activity.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (tip != null) {
            tip.setOnDismissListener(null);
            tip.dismiss();
        }
    }

    protected abstract P createPresenter();

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewAndEvent();

    protected abstract void initData();

    @Override
    public void setContentView(int layoutResID) {
        // A subclass that returns 0 from getContentViewLayoutID fails immediately at startup.
        if (layoutResID == 0) {
            throw new IllegalArgumentException("必须返回正确的id");
        }
        super.setContentView(layoutResID);
    }

    public interface BtnCallback {
        void onBtnClick();
    }
}
