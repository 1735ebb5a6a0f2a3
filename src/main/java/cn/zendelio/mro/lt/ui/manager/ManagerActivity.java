/*
 * Management screen for the machine, guarded by a 60-second countdown that closes the activity
 * when it runs out. onPause pauses that countdown, onResume starts or resumes it, and the dialogs
 * pause and resume it while they are open. Button clicks go to ManagerPresenter, and the results
 * come back through the ManagerView callbacks below. The replenish button first asks for disabled
 * lanes, then either lists them in promptDialog or opens ReplenishmentActivity. The update button
 * checks for a new version, downloads the APK while updateProgress shows progress, and then
 * installs it.
 */
package cn.zendelio.mro.lt.ui.manager;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendelio.mro.lt.BaseActivity;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.adpter.DisabledRoadAdapter;
import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.UpdateEntity;
import cn.zendelio.mro.lt.entity.request.RecoverRoadStateArgs;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.presenter.ManagerPresenter;
import cn.zendelio.mro.lt.mvp.view.ManagerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.Constant;
import utils.LogCat;
import utils.Variable;

public class ManagerActivity extends BaseActivity<ManagerPresenter> implements ManagerView, View.OnClickListener {

    private LinearLayout back;
    private Button sys_debug, sys_update, btn_add_pro, btn_exit_sys, btn_open_box, btn_disable_toIn;
    private TextView containerTitle, timerTxt;
    private MaterialDialog promptDialog;
    private ListView lv_disable_road;
    /**
     * Holds the list returned by the last disabled-lane query; RecoverRoadStateCallBack removes
     * lanes from it as they are restored, and the adapter is refreshed from it.
     */
    private List<QueryRoadBack> disableRoadList;
    private DisabledRoadAdapter adapter;
    private ProgressBar updateProgress;

    /**
     * Counts down 60 s in 1 s ticks and writes the remaining whole seconds to timerTxt, so 42 000
     * ms left shows "42s". It finishes the activity when it reaches zero.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            timerTxt.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finish();
        }
    };


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_manager;
    }

    @Override
    protected void initViewAndEvent() {
        btn_add_pro = findViewById(R.id.btn_add_pro);
        btn_add_pro.setOnClickListener(this);
        btn_open_box = findViewById(R.id.btn_open_box);
        btn_open_box.setOnClickListener(this);
        btn_exit_sys = findViewById(R.id.btn_exit_sys);
        btn_exit_sys.setOnClickListener(this);
        sys_update = findViewById(R.id.sys_update);
        sys_update.setOnClickListener(this);
        sys_debug = findViewById(R.id.sys_debug);
        sys_debug.setOnClickListener(this);
        back = findViewById(R.id.ll_back);
        back.setOnClickListener(this);
        timerTxt = findViewById(R.id.tv_timer);
        containerTitle = findViewById(R.id.containerTitle);
        // The title keeps its existing layout text, followed by "v" and the installed version
        // name.
        containerTitle.append("v" + AppUtils.getAppVersionName());
        updateProgress = findViewById(R.id.updateProgress);
        // The prompt dialog must exist before any click can lead to GetDisableRoadCallback, which
        // fills lv_disable_road and shows promptDialog.
        initPromptRoadPop();
        disableRoadList = new ArrayList<>();

    }

    @Override
    protected void initData() {
        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停定时器
        timer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新开始计时
        if (timer.getState() == 0) {
            timer.start();
        } else {
            timer.resume();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from calling finish() after destruction, and dismissing
        // promptDialog keeps its window from outliving the activity.
        if (timer != null) {
            timer.cancel();
        }
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_pro:
                // The answer arrives in GetDisableRoadCallback, or in GetDisableRoadCallbackFail
                // on failure.
                mvpPresenter.GetDisableRoad(Constant.MachineCode);
                break;
            case R.id.ll_back:
                ManagerActivity.this.finish();
                break;
            case R.id.sys_debug:
                startActivity(new Intent(this, DebugActivity.class));
                break;
            case R.id.sys_update:
                // Sends the app code and the current version name; the answer comes back in
                // CheckUpdateCallback or UpdateCallbackFail.
                mvpPresenter.CheckUpdate(Constant.AppCode, AppUtils.getAppVersionName());
                break;
            case R.id.btn_exit_sys:
                MaterialDialog dialog = new MaterialDialog.Builder(ManagerActivity.this)
                        .title("提示")
                        .content("是否退出应用？")
                        .positiveText("确认")
                        .negativeText("取消")
                        .onPositive((dialog1, which) -> {
                                // Restores the system navigation before the whole process exits.
                                showNavigation();
                                AppUtils.exitApp();
                        })
                        .build();
                dialog.setOnShowListener(di -> timer.resume());
                dialog.setOnDismissListener(di -> timer.start());
                dialog.show();
                break;
            case R.id.btn_open_box:
                startActivity(new Intent(this, OpenCabinetActivity.class));
                break;
            case R.id.btn_disable_toIn:
                // Dismissing promptDialog fires its dismiss listener, which opens
                // ReplenishmentActivity, so this button continues to replenishment even while
                // lanes stay disabled.
                promptDialog.dismiss();
                break;
        }
    }

    @Override
    protected ManagerPresenter createPresenter() {
        return new ManagerPresenter(this);
    }

    @Override
    public void GetDisableRoadCallback(BaseEntity<List<QueryRoadBack>> entity) {
        // A null or empty list means no lane is disabled, so the user goes straight to
        // ReplenishmentActivity. Otherwise the lanes are listed, and replenishment waits until
        // promptDialog is dismissed.
        if (entity.getData() != null) {
            if (entity.getData().size() > 0) {
                disableRoadList = entity.getData();
                // A new adapter is built on each query. Its EnableRoad callback asks for
                // confirmation, then requests recovery of only that one lane, passing the row
                // along so the result callback knows which entry to remove.
                adapter = new DisabledRoadAdapter(ManagerActivity.this, new DisabledRoadAdapter.RoadToolInterface() {
                    @Override
                    public void EnableRoad(QueryRoadBack road) {
                        new MaterialDialog.Builder(ManagerActivity.this)
                                .title("提示")
                                .content("是否恢复货道？")
                                .positiveText("确认")
                                .negativeText("取消")
                                .onPositive((dialog, which) -> {
                                    RecoverRoadStateArgs args = new RecoverRoadStateArgs();
                                    args.setMachineCode(Constant.MachineCode);
                                    List<Integer> list = new ArrayList<>();
                                    // The request identifies the lane by its cell ID, while
                                    // messages to the user show its road code.
                                    list.add(road.getCellID());
                                    args.setRoadIDs(list);
                                    mvpPresenter.RecoverRoadState(args, road);
                                }).build().show();
                    }
                });
                adapter.setData(disableRoadList);
                lv_disable_road.setAdapter(adapter);
                promptDialog.show();
            } else {
                startActivity(new Intent(ManagerActivity.this, ReplenishmentActivity.class));
            }
        } else {
            startActivity(new Intent(ManagerActivity.this, ReplenishmentActivity.class));
        }
    }

    @Override
    public void RecoverRoadStateCallBack(BaseEntity<Boolean> entity, QueryRoadBack item) {
        // Only a non-null true result counts as recovered; null or false shows the server message
        // instead. Removing the last lane dismisses promptDialog, and its dismiss listener then
        // opens ReplenishmentActivity; otherwise the adapter is refreshed with the shorter list.
        if (entity.getData() != null) {
            if (entity.getData()) {
                disableRoadList.remove(item);
                if (disableRoadList.size() < 1) {
                    promptDialog.dismiss();
                } else {
                    adapter.setData(disableRoadList);
                }
                ToastUtils.showShort("货道" + item.getRoadCode() + "恢复成功。");
            } else {
                showTip(entity.getMsg(), false);
            }
        } else {
            showTip(entity.getMsg(), false);
        }

    }

    @Override
    public void GetDisableRoadCallbackFail(String msg) {
        showTip(msg, false);
    }

    @Override
    public void RecoverRoadStateCallBackFail(String msg, QueryRoadBack item) {
        showTip(msg + "\n" + item.getRoadCode() + "恢复失败.", false);
    }

    /**
     * Builds the non-cancelable disabled-lane dialog from pop_disable_road. It closes only through
     * btn_disable_toIn or when the last lane is recovered, and either way its dismiss listener
     * opens ReplenishmentActivity. Showing it pauses the inactivity countdown.
     */
    public void initPromptRoadPop() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflate = inflater.inflate(R.layout.pop_disable_road, null);
        lv_disable_road = inflate.findViewById(R.id.lv_out_list);
        btn_disable_toIn = inflate.findViewById(R.id.btn_disable_toIn);
        promptDialog = new MaterialDialog.Builder(ManagerActivity.this).customView(inflate, false).build();
        WindowManager.LayoutParams attributes = promptDialog.getWindow().getAttributes();
        attributes.width = Variable.WIDTH - 88;
        // The division happens first in integer arithmetic, so a stored height of 1920 gives 1920
        // / 6 = 320, times 5 = 1600 pixels. The width is the stored screen width less 88, so 1080
        // gives 992.
        attributes.height = Variable.HEIGHT / 6 * 5;
        promptDialog.getWindow().setAttributes(attributes);
        promptDialog.setCancelable(false);
        btn_disable_toIn.setOnClickListener(this);
        promptDialog.setOnDismissListener(dialog -> {
            startActivity(new Intent(this, ReplenishmentActivity.class));
        });
        promptDialog.setOnShowListener(dialog -> timer.pause());

    }

    @Override
    public void CheckUpdateCallback(BaseEntity<UpdateEntity> entity) {
        // Nothing happens when the response carries no update data. When getLast() is true no
        // dialog opens and only the no-update toast appears.
        if (entity.getD().getData() != null) {
            MaterialDialog dialog = new MaterialDialog.Builder(ManagerActivity.this)
                    .title("提示")
                    .content("发现新版本，是否更新？v" + entity.getD().getData().getVer() + " \n" + entity.getD().getData().getUpdateContent())
                    .positiveText("确认")
                    .negativeText("取消")
                    .onPositive((dialog1, which) -> {
                        updateProgress.setVisibility(View.VISIBLE);
                        //调用文件下载模块
                        //拼接路径名称

                        final String apkName = AppUtils.getAppPackageName() + "_" + entity.getD().getData().getVer() + ".apk";
                        mvpPresenter.DownloadApk(getApplicationContext(), Constant.UPDATEUrl + entity.getD().getData().getFileUrl(), apkName);
                    })
                    .build();
            dialog.setOnShowListener(di -> timer.pause());
            dialog.setOnDismissListener(di -> timer.resume());
            if (!entity.getD().getData().getLast()) {
                dialog.show();
            } else {
                ToastUtils.showLong("无版本更新。");
            }
        }

    }

    @Override
    public void UpdateCallbackFail(String msg) {
        // Hides the progress bar in case a download had already made it visible.
        updateProgress.setVisibility(View.GONE);
        showTip(msg, false);
    }

    @Override
    public void DownloadProgress(final int progress) {
        LogCat.e(progress);
        // The view updates are posted to the UI thread because the progress report need not arrive
        // on it. At 100 the bar is hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress == 100) {
                    updateProgress.setVisibility(View.GONE);
                }
                updateProgress.setProgress(progress);
            }
        });
    }

    @Override
    public void InstallApk(File filePath) {
        // A null file installs nothing and the app keeps running; otherwise installation is
        // launched and the process exits.
        if (filePath != null) {
            AppUtils.installApp(filePath);
            AppUtils.exitApp();
        }
    }
}
