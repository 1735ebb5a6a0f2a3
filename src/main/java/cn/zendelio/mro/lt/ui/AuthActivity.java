/*
 * Shows the authorization screen of a device and sends staff and managers on to their screens. A
 * modal dialog registers the device ID with the presenter, and an 11-second timer repeats the
 * attempt until the server authorizes the device. On success the server values are copied into the
 * Constant fields, and the grating is probed over the machine serial port when the server says one
 * is mounted. After that, each card swiped at the card reader becomes Constant.CardNO. A staff
 * card opens IndexActivity, and a manager card is checked by the server before ManagerActivity
 * opens.
 */
package cn.zendelio.mro.lt.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendelio.mro.lt.BaseActivity;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.RegisterMachineBack;
import cn.zendelio.mro.lt.mvp.presenter.AuthPresenter;
import cn.zendelio.mro.lt.mvp.view.AuthView;
import cn.zendelio.mro.lt.ui.manager.ManagerActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import utils.Commands;
import utils.Constant;
import utils.DeleteLogThread;
import utils.LogCat;
import utils.SerialPortUtils;
import utils.SerialResultUtil;
import utils.ShipmentResult;

public class AuthActivity extends BaseActivity<AuthPresenter> implements AuthView, View.OnClickListener,
        View.OnLongClickListener {
    private TextView tv_machine, tv_phone, tv_title, tv_error, tv_machineCode, tv_pop_card_title;
    private LinearLayout fetch_old, fetch_new;
    private LinearLayout ll_back;
    private LinearLayout ll_to_manager;
    private Button btn_try;
    private ImageView manager;
    private MaterialDialog authPop, cardPop;
    private TextView timer_txt;
    /**
     * Counts taps on ll_to_manager and tv_title. A tap on tv_phone and each onResume set it back
     * to zero, and a long press on the machine code opens the manager screen only when it is
     * exactly 10.
     */
    private int toCount;
    /**
     * Chooses which reader listener the card dialog installs when it is shown: true for a manager
     * card, false for a staff card.
     */
    private Boolean isAdmin;
    private SerialPortUtils readCardUtils, mountGratedUtils;


    @Override
    protected void onResume() {
        super.onResume();
        // Resets the hidden tap counter and the manager flag every time the screen returns to the
        // foreground.
        toCount = 0;
        isAdmin = false;
        // Only fetches the reader here; a card listener is attached later, when the card dialog is
        // shown or dismissed.
        readCardUtils = SerialPortUtils.getReadCardInstance();
        if (readCardUtils == null) {
            showTip("读卡器串口初始化失败，请检查连线。",false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (cardPop != null)
            cardPop.dismiss();
        if (readCardUtils != null) {
            // Detaches the listener before closing the port so no card read reaches this paused
            // screen.
            readCardUtils.setOnReadCardOnDataReceiveListener(null);
            readCardUtils.closeReadCardSerialPort();
        }

    }

    @Override
    protected AuthPresenter createPresenter() {
        return new AuthPresenter(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_auth;
    }

    @Override
    protected void initViewAndEvent() {
        initSP();
        fetch_old = findViewById(R.id.ll_road_fetch);
        fetch_old.setOnClickListener(this);
        fetch_new = findViewById(R.id.ll_fast_fetch);
        fetch_new.setOnClickListener(this);
        manager = findViewById(R.id.iv_to_manager);
        manager.setOnLongClickListener(this);
        tv_phone = findViewById(R.id.tv_phone);
        tv_phone.setOnClickListener(this);
        tv_machineCode = findViewById(R.id.tv_machineCode);
        tv_machineCode.setOnLongClickListener(this);
        ll_to_manager = findViewById(R.id.ll_to_manager);
        ll_to_manager.setOnClickListener(this);
        initAuthPop();
        initCardPop();
        showAuthPop("正在校验设备...");
    }

    @Override
    protected void initData() {

    }

    /**
     * Without a network it only updates the dialog text, and showAuthPop restarts the timer so the
     * next check follows 11 s later.
     */
    public void machineAuth() {
        if (NetworkUtils.isConnected()) {
            mvpPresenter.registerMachine(DeviceUtils.getAndroidID());
        } else {
            showAuthPop("无网络连接!");
        }
    }

    /**
     * A saved path replaces the Constant default only when it is non-empty; a missing or empty
     * preference keeps the current value.
     */
    private void initSP() {
        String read_port = SPStaticUtils.getString("ReadPath");
        String machine_port = SPStaticUtils.getString("MachinePath");
        if (ObjectUtils.isNotEmpty(read_port)) {
            Constant.readPath = read_port;
        }
        if (ObjectUtils.isNotEmpty(machine_port)) {
            Constant.machinePath = machine_port;
        }
    }

    /**
     * Without a mounted grating the dialog is closed at once. With one, the closing is left to
     * gratedListener after the device answers, so the dialog stays up until then.
     */
    public void initGratedState() {
        mountGratedUtils = SerialPortUtils.getMachineInstance();
        if (mountGratedUtils != null) {
            if (Constant.MachineIsMountGrated) {
                mountGratedUtils.setOnMachineDataReceiveListener(gratedListener).sendSerialPort(Commands.getMountGratedState("1"));
            } else {
                authPop.dismiss();
            }
        } else {
            showTip("串口初始化失败，请检查连线。", false);
        }
    }

    /**
     * One-shot handler: it detaches itself and closes the machine port before parsing, so only the
     * first reply is handled.
     */
    private SerialPortUtils.OnMachineDataReceiveListener gratedListener = new SerialPortUtils.OnMachineDataReceiveListener() {
        @Override
        public void onDataReceive(String dataStr) {
            mountGratedUtils.setOnMachineDataReceiveListener(null);
            mountGratedUtils.closeSpringMachineSerialPort();
            ShipmentResult result = SerialResultUtil.handleGratedResult(dataStr);
            LogCat.e("验证光栅");
            // States 0 and 2 turn grating support off for this session and report the fault, state
            // 1 is only logged, and any other state just closes the dialog.
            switch (result.getState()) {
                case 0:
                    LogCat.e(result.getResultMsg());
                    Constant.MachineIsMountGrated = false;
                    mvpPresenter.ReportRasterError(Constant.MachineCode);
                    break;
                case 1:
                    LogCat.e(result.getResultMsg());
                    break;
                case 2:
                    LogCat.e(result.getResultMsg());
                    Constant.MachineIsMountGrated = false;
                    mvpPresenter.ReportRasterError(Constant.MachineCode);
                    break;
                default:
                    break;
            }
            authPop.dismiss();
        }
    };

    /**
     * A staff swipe goes straight to the index screen with no server check; the card number is
     * handed over through Constant.CardNO.
     */
    private SerialPortUtils.OnReadCardDataReceiveListener userLoginListener = cardNo -> {
        Constant.CardNO = cardNo;
        startActivity(new Intent(this, IndexActivity.class));
    };
    /**
     * A manager swipe is checked by the server first, and LoginValidateCallback opens the manager
     * screen only when the data is Boolean.TRUE.
     */
    private SerialPortUtils.OnReadCardDataReceiveListener managerLoginListener = cardNo -> {
        Constant.CardNO = cardNo;
        mvpPresenter.LoginValidate(Constant.MachineCode, Constant.CardNO);
    };

    /**
     * Needs initAuthPop to have run, since it uses that dialog's views. An empty msg keeps the
     * previous error text.
     */
    public void showAuthPop(String msg) {
        tv_machine.setText("设备编号：" + DeviceUtils.getAndroidID());
        if (!"".equals(msg)) {
            tv_error.setText(msg);
        }
        btn_try.setClickable(false);
        // Showing the dialog triggers machineAuth through the show listener. When it is already
        // visible only the timer restarts, so the retry still comes from onFinish.
        if (!authPop.isShowing())
            authPop.show();
        authTimer.start();
    }

    public void initAuthPop() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View authPop_view = inflater.inflate(R.layout.pop_auth, null);
        btn_try = authPop_view.findViewById(R.id.btn_try);
        tv_title = authPop_view.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        tv_machine = authPop_view.findViewById(R.id.tv_machine);
        tv_error = authPop_view.findViewById(R.id.tv_error);
        ProgressBar pro = authPop_view.findViewById(R.id.pb_loadingdata);
        pro.setOnLongClickListener(this);
        // The dialog cannot be cancelled, so it closes only through initGratedState or
        // gratedListener once authorization succeeds, or in onDestroy.
        authPop = new MaterialDialog.Builder(this)
                .customView(authPop_view, false)
                .build();
        authPop.setCancelable(false);
        authPop.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the retry loop once the dialog closes, so no further registration is sent.
                authTimer.cancel();
            }
        });
        authPop.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                machineAuth();
            }
        });
    }

    /**
     * 11 s total with 1 s ticks. The text shows whole seconds minus one, so a tick with 10500 ms
     * left gives 10500/1000 - 1 = 9, read as 9s.
     */
    private CountDownTimer authTimer = new CountDownTimer(11000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            if (btn_try != null)
                btn_try.setText(millisUntilFinished / 1000 - 1 + "s重试");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Retries registration when the countdown ends. Because failed callbacks call
            // showAuthPop again, the loop goes on until success or dismissal.
            machineAuth();
        }
    };
    /**
     * Closes the card dialog after 30 s without a swipe, using the same seconds-minus-one display
     * as the auth timer.
     */
    private CountDownTimer cardTimer = new CountDownTimer(30000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            timer_txt.setText(millisUntilFinished / 1000 - 1 + "s");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            cardPop.dismiss();
        }
    };

    public void showCardPop() {
        cardPop.show();
    }

    public void initCardPop() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardPop_view = inflater.inflate(R.layout.pop_card, null);
        ll_back = cardPop_view.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        tv_pop_card_title = cardPop_view.findViewById(R.id.tv_pop_card_title);
        timer_txt = cardPop_view.findViewById(R.id.tv_card_timer);
        cardPop = new MaterialDialog.Builder(this)
                .customView(cardPop_view, false)
                .build();
        cardPop.setCancelable(false);
        cardPop.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal, whether by back button, timeout or pause, puts the staff listener
                // back. A later swipe with no dialog open therefore still opens the index screen.
                cardTimer.cancel();
                if (readCardUtils != null)
                    readCardUtils.setOnReadCardOnDataReceiveListener(userLoginListener);
            }
        });
        cardPop.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                cardTimer.start();
                // The listener is chosen when the dialog appears, so isAdmin must be set before
                // showCardPop is called.
                if (isAdmin) {
                    tv_pop_card_title.setText("请刷管理卡");
                    if (readCardUtils != null)
                        readCardUtils.setOnReadCardOnDataReceiveListener(managerLoginListener);
                } else {
                    tv_pop_card_title.setText("请刷员工卡");
                    if (readCardUtils != null)
                        readCardUtils.setOnReadCardOnDataReceiveListener(userLoginListener);
                }
            }
        });
    }

    @Override
    public void onRegisterMachineCallback(BaseEntity<RegisterMachineBack> backBaseEntity) {
        // No data means the server rejected the request; its message goes to the dialog, whose
        // timer then retries.
        if (backBaseEntity.getData() == null) {
            showAuthPop(backBaseEntity.getMsg());
        } else {
            if (backBaseEntity.getData().isAuthorize()) {
                // Both images are rewritten on every authorized registration, before the Constant
                // fields are set.
                checkDefaultImage();
                checkAllImage();
                Constant.MachineCode = backBaseEntity.getData().getMachineNo();
                Constant.MachineIsMountGrated = backBaseEntity.getData().getRaster();
                Constant.IsWarehouse = backBaseEntity.getData().getWarehouse();
                // A card type of "1" maps to IC, and any other non-empty value maps to ID. A null
                // value fails the empty-string check and so also becomes ID.
                if ("".equals(backBaseEntity.getData().getCardType())) {
                    showAuthPop("卡类型未配置");
                } else {
                    Constant.CardType = "1".equals(backBaseEntity.getData().getCardType()) ? "IC" : "ID";
                    tv_machineCode.setText(String.format(getResources().getString(R.string.machineCodeString),
                            Constant.MachineCode));
                    tv_phone.setText(String.format(getResources().getString(R.string.machinePhoneString),
                            backBaseEntity.getData().getContacts(),
                            backBaseEntity.getData().getNumbers()));
                    // Runs last because the grating check reads Constant.MachineIsMountGrated,
                    // which is set just above.
                    initGratedState();
                }
            } else {
                showAuthPop(backBaseEntity.getMsg());
            }
        }
    }

    @Override
    public void onRegisterMachineFailCallback(String msg) {
        showAuthPop(msg);
    }

    @Override
    public void LoginValidateCallback(BaseEntity<Boolean> loginBack) {
        if (Boolean.TRUE.equals(loginBack.getData())) {
            startActivity(new Intent(this, ManagerActivity.class));
        } else {
            showTip(loginBack.getMsg(), false);
        }
    }

    @Override
    public void LoginValidateCallbackFail(String msg) {
        showTip(msg, false);
    }

    @Override
    public void ReportRasterErrorCallback(BaseEntity<Boolean> back) {
        // Null data and false data both show the fault tip with the server message in front. Only
        // true is merely logged.
        if (back.getData() != null) {
            if (back.getData()) {
                LogCat.e("提交光栅故障成功");
            } else {
                showTip(back.getMsg() + "光栅故障，请联系管理员", false);
            }
        } else {
            showTip(back.getMsg() + "光栅故障，请联系管理员", false);
        }
    }

    @Override
    public void ReportRasterErrorCallbackFail(String errorMsg) {
        showTip(errorMsg + "光栅故障，请联系管理员", false);
    }

    /**
     * Copies the bundled default image to Constant.DefaultImage, overwriting any file already
     * there. Any exception is printed and swallowed, so a failed write does not stop
     * authorization.
     */
    public void checkDefaultImage() {
        try (InputStream raw = getResources().openRawResource(R.mipmap.default_img)) {
            Bitmap image = BitmapFactory.decodeStream(raw);
            if (!FileUtils.isFileExists(Constant.DefaultImage)) {
                FileUtils.createOrExistsFile(Constant.DefaultImage);
            }
            File file = new File(Constant.DefaultImage);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 20.
                image.compress(Bitmap.CompressFormat.PNG, 20, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy as checkDefaultImage, with a different resource written to Constant.AllImage.
     */
    public void checkAllImage() {
        try (InputStream raw = getResources().openRawResource(R.mipmap._2_21_07)) {
            Bitmap image = BitmapFactory.decodeStream(raw);
            if (!FileUtils.isFileExists(Constant.AllImage)) {
                FileUtils.createOrExistsFile(Constant.AllImage);
            }
            File file = new File(Constant.AllImage);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 20, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_road_fetch:
                ToastUtils.showLong("此功能已停用");
                break;
            case R.id.ll_fast_fetch:
                // Each staff fetch tap starts a new log-cleanup thread before the staff card
                // dialog opens.
                new DeleteLogThread().start();
                isAdmin = false;
                showCardPop();
                break;
            case R.id.ll_back:
                cardPop.dismiss();
                break;
            case R.id.ll_to_manager:
            // Both views count toward the hidden manager entry checked in onLongClick.
            case R.id.tv_title:
                toCount++;
                break;
            case R.id.tv_phone:
                toCount = 0;
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // A long press on the manager icon asks for a manager card, which the server must
            // validate.
            case R.id.iv_to_manager:
                isAdmin = true;
                showCardPop();
                break;
            case R.id.tv_machineCode:
                // Needs exactly ten counted taps; eleven or more leave the manager screen closed
                // until tv_phone or onResume resets the count.
                if (toCount == 10) {
                    startActivity(new Intent(this, ManagerActivity.class));
                }
                break;
            case R.id.pb_loadingdata:
                // A long press on the auth dialog's progress bar opens the manager screen
                // directly, without a card or tap count.
                startActivity(new Intent(this, ManagerActivity.class));
                break;
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both dialogs and stops both timers, so no tick or retry runs against a destroyed
        // screen.
        if (cardPop != null)
            cardPop.dismiss();
        if (authPop != null)
            authPop.dismiss();
        if (authTimer != null)
            authTimer.cancel();
        if (cardTimer != null)
            cardTimer.cancel();
    }


}
