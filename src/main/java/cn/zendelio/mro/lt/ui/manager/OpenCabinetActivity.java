/*
 * Test screen that opens every lane of one cabinet over the serial port and reports each result.
 * initData asks OpenCabinetPresenter for the machine's lanes, and QueryRoadCallback splits them by
 * cabinet number into four lists, one per button. OpenCabinet sends one test command at a time and
 * sends the next only when the serial listener reports a reply. Each lane's outcome is appended to
 * the scrolling text in tipDialog. initDialog rebuilds tipDialog, its views and dialogTimer every
 * time the dialog is dismissed, so each run starts on fresh views.
 */
package cn.zendelio.mro.lt.ui.manager;

import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendelio.mro.lt.BaseActivity;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.presenter.OpenCabinetPresenter;
import cn.zendelio.mro.lt.mvp.view.OpenCabinetView;

import com.afollestad.materialdialogs.MaterialDialog;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

import utils.Commands;
import utils.Constant;
import utils.LogCat;
import utils.SerialPortUtils;
import utils.SerialResultUtil;
import utils.ShipmentResult;

public class OpenCabinetActivity extends BaseActivity<OpenCabinetPresenter> implements OpenCabinetView, View.OnClickListener {


    private Button btn_open_z, btn_open_a, btn_open_b, btn_open_c;
    private TextView open_cabinet_back;
    private SerialPortUtils machinePorts;
    private ProgressBar loading;
    private ImageView closeTip, iv_tip_error;

    private TextView tv_tips;
    private TextView placeholder;
    private MaterialDialog tipDialog;
    /**
     * successCount counts the lanes whose reply parsed as success in the current run. roadIndex
     * points at the next lane to send, and both are reset at the start of each OpenCabinet call.
     */
    private int successCount, roadIndex;

    private CountDownTimer dialogTimer;


    /**
     * One list per cabinet; a lane whose cabinet number matches none of the four checks lands in
     * no list.
     */
    private ArrayList<QueryRoadBack> itemZList = new ArrayList<>();
    private ArrayList<QueryRoadBack> itemAList = new ArrayList<>();
    private ArrayList<QueryRoadBack> itemBList = new ArrayList<>();
    private ArrayList<QueryRoadBack> itemCList = new ArrayList<>();

    private List<QueryRoadBack> list = new ArrayList<>();

    private String TAG = "open=";
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_openabinet;
    }

    @Override
    protected void initViewAndEvent() {
        btn_open_z = findViewById(R.id.btn_open_z);
        btn_open_z.setOnClickListener(this);
        btn_open_a = findViewById(R.id.btn_open_a);
        btn_open_a.setOnClickListener(this);
        btn_open_b = findViewById(R.id.btn_open_b);
        btn_open_b.setOnClickListener(this);
        btn_open_c = findViewById(R.id.btn_open_c);
        btn_open_c.setOnClickListener(this);
        open_cabinet_back = findViewById(R.id.open_cabinet_back);
        open_cabinet_back.setOnClickListener(this);
        initDialog();
    }

    @Override
    protected void initData() {
        // The lane query is sent even when no serial port is available. The error dialog then
        // closes itself after three seconds.
        machinePorts = SerialPortUtils.getMachineInstance();
        mvpPresenter.QueryRoad(Constant.MachineCode);
        if (machinePorts == null) {
            showTipDialog("串口初始化失败，请联系管理员。", false, true);
        }
    }


    @Override
    protected OpenCabinetPresenter createPresenter() {
        return new OpenCabinetPresenter(this);
    }

    @Override
    public void QueryRoadCallback(BaseEntity<List<QueryRoadBack>> entity) {
        // The cabinet numbers are compared as exact strings, so any other spelling is skipped.
        if (entity.getData() != null && entity.getData().size() > 0) {
            list = entity.getData();
            for (int i = 0; i < list.size(); i++) {
                String cabNo = list.get(i).getCabNo();

                if ("主柜".equals(cabNo)) {
                    itemZList.add(list.get(i));
                } else if ("A".equals(cabNo)) {
                    itemAList.add(list.get(i));
                } else if ("B".equals(cabNo)) {
                    itemBList.add(list.get(i));
                } else if ("C".equals(cabNo)) {
                    itemCList.add(list.get(i));
                }

            }

        } else {
            showTipDialog("货道无数据。", false, true);
        }
    }

    @Override
    public void QueryRoadFailCallback(String msg) {
        showTipDialog(msg, false, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.open_cabinet_back:
                finish();
                break;
            case R.id.btn_open_z:
                OpenCabinet(itemZList);
                break;
            case R.id.btn_open_a:
                OpenCabinet(itemAList);
                break;
            case R.id.btn_open_b:
                OpenCabinet(itemBList);
                break;
            case R.id.btn_open_c:
                OpenCabinet(itemCList);
                break;
            // Closing in mid-run detaches the serial listener, so a later reply no longer advances
            // roadIndex or sends another command. The dismiss also rebuilds the dialog through its
            // dismiss listener.
            case R.id.closeTip:
                loading.setVisibility(View.GONE);
                closeTip.setVisibility(View.GONE);
                tipDialog.dismiss();
                dialogTimer.cancel();
                machinePorts.setOnMachineDataReceiveListener(null);

                break;
        }
    }

    /**
     * Inflates pop_tips_layout and wires tipDialog to it. The dismiss listener calls this method
     * again, replacing the views, the dialog and dialogTimer, so text appended during one run is
     * gone the next time the dialog opens.
     */
    public void initDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_tips_layout, null);
        tv_tips = view.findViewById(R.id.tv_tips);
        placeholder = view.findViewById(R.id.placeholder);
        iv_tip_error = view.findViewById(R.id.iv_tip_error);
        loading = view.findViewById(R.id.loading);
        closeTip = view.findViewById(R.id.closeTip);
        closeTip.setOnClickListener(this);
        tipDialog = new MaterialDialog.Builder(this).customView(view, false).build();
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                initDialog();
            }
        });
        tipDialog.setCancelable(false);

        // Runs for three seconds in 1-second ticks and dismisses tipDialog when it finishes. It is
        // started only when showTipDialog is asked to auto-dismiss.
        dialogTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                tipDialog.dismiss();
            }
        };

    }

    /**
     * 测试柜口弹出方法，依次打开列表中的每个货道。
     *
     * @param roads 要打开的货道列表
     */
    public void OpenCabinet(List<QueryRoadBack> roads) {
        // The port is fetched again on each click rather than reusing the value from initData.
        machinePorts = SerialPortUtils.getMachineInstance();
        if (machinePorts == null) {
            showTipDialog("串口初始化失败，请联系管理员。", false, true);
            return;
        }
        if (roads.size() < 1) {
            showTipDialog("货道无数据。", false, true);
            return;
        }
        roadIndex = 0;
        successCount = 0;
        Log.e(TAG, "" + roads.size());
        // Progress mode keeps the dialog open with no auto-dismiss, until closeTip is pressed.
        showTipDialog("正在打开货道...", true, false);

        LogCat.e("当前取货货道->" + roads.get(roadIndex).toString());
        // Only the first lane's command is sent here, through the chained sendSerialPort call at
        // the end; every later command is sent from the listener.
        final String command = Commands.getTestCommand(roads.get(roadIndex).getRealCode(), roads.get(roadIndex).getCabNo(), roads.get(roadIndex).getCabType());
        machinePorts.setOnMachineDataReceiveListener(new SerialPortUtils.OnMachineDataReceiveListener() {
            @Override
            public void onDataReceive(String buf) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each reply first advances roadIndex, so roadIndex - 1 is the lane the
                        // reply belongs to. With two lanes, lane 0 is sent first. Its reply makes
                        // roadIndex 1, records lane 0 and sends lane 1. The next reply makes
                        // roadIndex 2, records lane 1, hides the spinner and removes the listener.
                        roadIndex++;
                        if (roadIndex < roads.size()) {
                            LogCat.e("当前取货货道->" + roads.get(roadIndex).toString());
                        }
                        // A null buffer while lanes remain records nothing for the previous lane
                        // and just sends the next command. A null buffer after the last lane falls
                        // into the else branch and is passed to handleResult.
                        if (buf == null && roadIndex < roads.size()) {
                            String testCommand = Commands.getTestCommand(roads.get(roadIndex).getRealCode(), roads.get(roadIndex).getCabNo(), roads.get(roadIndex).getCabType());
                            LogCat.e("串口回调，buff=null");

                            machinePorts.sendSerialPort(testCommand);

                        } else {
                            QueryRoadBack road = roads.get(roadIndex - 1);
                            tv_tips.append("\n货道：" + road.getRoadCode() + "  产品名称：" + road.getProductName());

                            ShipmentResult shipmentResult = SerialResultUtil.handleResult(buf);
                            LogCat.e("SuccessMsg->" + shipmentResult.getResultMsg());

                            if (shipmentResult.isSuccess()) {
                                successCount++;
                            }
                            tv_tips.append("\n" + shipmentResult.getResultMsg() + "\n");

                            if (roadIndex < roads.size()) {
                                String testCommand = Commands.getTestCommand(roads.get(roadIndex).getRealCode(), roads.get(roadIndex).getCabNo(), roads.get(roadIndex).getCabType());
                                machinePorts.sendSerialPort(testCommand);
                            } else {
                                // The dialog stays open after the last lane so the results can be
                                // read, and the listener is removed so stray replies cannot index
                                // past the list.
                                loading.setVisibility(View.GONE);
                                machinePorts.setOnMachineDataReceiveListener(null);
                            }
                        }
                    }
                });


            }
        }).sendSerialPort(command);
    }


    /**
     * Sets the message and sizes the dialog from the current display, with a width of four fifths
     * of the screen: 1080 / 5 * 4 = 864. Progress mode uses 80% of the height (1920 gives 1536),
     * with a scrollable 620-pixel text area, the spinner and the close button. The other mode uses
     * half the height, a 200-pixel text area and the placeholder.
     */
    private void showTipDialog(String msg, Boolean progressMode, Boolean autoDismiss) {
        tv_tips.setText(msg);
        WindowManager.LayoutParams attributes = tipDialog.getWindow().getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        attributes.width = widthPixels / 5 * 4;

        if (progressMode) {
            attributes.height = Double.valueOf(heightPixels * 0.8).intValue();
            placeholder.setVisibility(View.GONE);
            tv_tips.setHeight(620);
            tv_tips.setMovementMethod(ScrollingMovementMethod.getInstance());
            iv_tip_error.setBackgroundResource(R.mipmap.success);
            loading.setVisibility(View.VISIBLE);
            closeTip.setVisibility(View.VISIBLE);
        } else {
            attributes.height = heightPixels / 2;
            placeholder.setVisibility(View.VISIBLE);
            tv_tips.setHeight(200);
            iv_tip_error.setBackgroundResource(R.mipmap.icon_report_fill);
        }
        tipDialog.getWindow().setAttributes(attributes);
        if (tipDialog != null) {
            // A dialog that is already open is only updated, not shown again.
            if (!tipDialog.isShowing()) {
                tipDialog.show();
            }
        }
        // Auto-dismiss closes the dialog after three seconds, which also rebuilds it through
        // initDialog.
        if (autoDismiss) {
            dialogTimer.start();
        }

    }
}
