/*
 * Shows the machine's slot entries grouped by cabinet and sends a replenishment request for the
 * cabinet that is selected. initData starts a refresh, and the refresh listener asks the presenter
 * for the slots of Constant.MachineCode. QueryRoadCallback splits the returned entries by cabNo
 * into four pairs of lists and shows the main cabinet. The tab buttons swap the adapter's list and
 * set currentBtnIndex, which Replenish reads to choose the entries it sends. Every tip dialog
 * closes itself after three seconds and starts a new query.
 */
package cn.zendelio.mro.lt.ui.manager;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendelio.mro.lt.BaseActivity;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.adpter.old.ItemListAdapter;
import cn.zendelio.mro.lt.adpter.old.model.Item;
import cn.zendelio.mro.lt.adpter.old.model.StuItem;
import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.request.ReplenishmentArgs;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.entity.response.RodeBack;
import cn.zendelio.mro.lt.mvp.presenter.ReplenishmentPresenter;
import cn.zendelio.mro.lt.mvp.view.ReplenishmentView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import utils.Constant;

public class ReplenishmentActivity extends BaseActivity<ReplenishmentPresenter> implements ReplenishmentView, View.OnClickListener {

    private TextView back;
    private Button btn_z;
    private Button btn_a;
    private Button btn_b;
    private Button btn_c;
    private Button replenishment_ok;
    private ListView queryList;
    private ItemListAdapter itemAdapter;
    private SmartRefreshLayout refreshLayout;
    private MaterialDialog materialDialog;
    private MaterialDialog tipViewDialog;
    private TextView tv_tips;
    private ImageView iv_tip_error;

    /**
     * Each cabinet has a display list and an entity list, filled together in the same order. The
     * adapter shows the display list, and Replenish builds its request from the entity list.
     */
    private ArrayList<Item> itemZList = new ArrayList<>();
    private ArrayList<QueryRoadBack> itemZEntityList = new ArrayList<>();
    private ArrayList<Item> itemAList = new ArrayList<>();
    private ArrayList<QueryRoadBack> itemAEntityList = new ArrayList<>();
    private ArrayList<Item> itemBList = new ArrayList<>();
    private ArrayList<QueryRoadBack> itemBEntityList = new ArrayList<>();
    private ArrayList<Item> itemCList = new ArrayList<>();
    private ArrayList<QueryRoadBack> itemCEntityList = new ArrayList<>();
    /**
     * Holds the last query result. Replenish declares its own local list and does not read this
     * field.
     */
    private List<QueryRoadBack> list = new ArrayList<>();

    /**
     * Button order is main, A, B, C, so index 0 to 3 means the same cabinet here, in changeBtn and
     * in the switch in Replenish.
     */
    private List<Button> btnList = new ArrayList<>();
    /**
     * Stays 0 until a tab is clicked, and is reset to 0 by every successful query.
     */
    private int currentBtnIndex = 0;

    @Override
    protected void initViewAndEvent() {
        replenishment_ok = findViewById(R.id.replenishment_ok);
        replenishment_ok.setOnClickListener(this);
        back = findViewById(R.id.replenishment_back);
        back.setOnClickListener(this);
        btn_z = findViewById(R.id.btn_r_z);
        btn_z.setOnClickListener(this);
        btn_a = findViewById(R.id.btn_r_a);
        btn_a.setOnClickListener(this);
        btn_b = findViewById(R.id.btn_r_b);
        btn_b.setOnClickListener(this);
        btn_c = findViewById(R.id.btn_r_c);
        btn_c.setOnClickListener(this);

        // The order of these adds sets the index of each tab.
        btnList.add(btn_z);
        btnList.add(btn_a);
        btnList.add(btn_b);
        btnList.add(btn_c);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false); // 关闭自动加载更多
        refreshLayout.setDisableContentWhenLoading(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The result arrives in QueryRoadCallback or QueryRoadFailCallback, and both of
                // them end the refresh animation.
                mvpPresenter.QueryRoad(Constant.MachineCode);
            }
        });

        queryList = findViewById(R.id.queryList);
        // The adapter starts with no data until notifyDataRefresh gives it a list.
        itemAdapter = new ItemListAdapter(this, null);
        queryList.setAdapter(itemAdapter);

        // The progress dialog cannot be cancelled, so only ReplenishCallback and
        // ReplenishFailCallback close it.
        materialDialog = new MaterialDialog.Builder(this)
                .title("补货中")
                .content("请等待...")
                .progress(true, 0)
                .cancelable(false)
                .build();

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 得到屏幕的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        View contentView = mInflater.inflate(R.layout.pop_success_layout, null);
        tv_tips = contentView.findViewById(R.id.tv_tips);
        iv_tip_error = contentView.findViewById(R.id.iv_tip_error);

        tipViewDialog = new MaterialDialog.Builder(this)
                .customView(contentView, false)
                .build();
        WindowManager.LayoutParams mLayoutParams = tipViewDialog.getWindow().getAttributes();
        // Integer division runs before the multiply. A 1080 by 1920 screen gives 1080 / 5 * 4 =
        // 864 wide and 1920 / 2 = 960 high.
        mLayoutParams.width = width / 5 * 4;
        mLayoutParams.height = height / 2;
        tipViewDialog.getWindow().setAttributes(mLayoutParams);
        // Because the tip cannot be cancelled, only Timer.onFinish dismisses it.
        tipViewDialog.setCancelable(false);
    }

    @Override
    protected void initData() {
        // refreshLayout and its listener must already be set up by initViewAndEvent. This call
        // fires onRefresh, which makes the first query.
        refreshLayout.autoRefresh();
    }

    @Override
    protected ReplenishmentPresenter createPresenter() {
        return new ReplenishmentPresenter(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_replenishment;
    }

    /**
     * Sends one RodeBack per entity of the selected cabinet, with the quantity taken from
     * getChaLackNum. A cabinet with no entries sends an empty list.
     */
    public void Replenish() {
        int i;
        ReplenishmentArgs args = new ReplenishmentArgs();
        args.setCardNo(Constant.CardNO);
        args.setMachineCode(Constant.MachineCode);
        List<RodeBack> list = new ArrayList<>();
        ArrayList<QueryRoadBack> selectedList;
        switch (currentBtnIndex){
            // Any index outside 1 to 3 falls through to the main cabinet.
            default:
            case 0:
                selectedList = itemZEntityList;
                break;
            case 1:
                selectedList = itemAEntityList;
                break;
            case 2:
                selectedList = itemBEntityList;
                break;
            case 3:
                selectedList = itemCEntityList;
                break;
        }
        for (i = 0; i < selectedList.size(); i++) {
            final RodeBack rodeBack = new RodeBack();
            rodeBack.setNo(selectedList.get(i).getNo());
            rodeBack.setQty(selectedList.get(i).getChaLackNum());
            rodeBack.setRoadCode(selectedList.get(i).getRoadCode());
            list.add(rodeBack);
        }
        args.setRodeList(list);
        mvpPresenter.Replenish(args);
    }

    @Override
    public void QueryRoadCallback(BaseEntity<List<QueryRoadBack>> entity) {
        // Returns with the old lists and the refresh finished. The tip's timer calls autoRefresh
        // after 3 s, so an empty result is queried again every few seconds.
        if (entity.getData() == null || entity.getData().size() == 0) {
            refreshLayout.finishRefresh(0, false);
            showTipDialog("提示：此货柜没有配置货道信息，不可进行任何操作。");
            return;
        }
        // All eight lists are cleared before refilling, so a repeated query does not add the same
        // entries twice.
        itemZList.clear();
        itemZEntityList.clear();
        itemAList.clear();
        itemAEntityList.clear();
        itemBList.clear();
        itemBEntityList.clear();
        itemCList.clear();
        itemCEntityList.clear();
        list = entity.getData();
        // The tab is reset to the main cabinet because the adapter is given itemZList below.
        currentBtnIndex = 0;
        changeBtn(currentBtnIndex);
        int i;
        int size = list.size();
        for (i = 0; i < size; i++) {
            // Entries whose cabNo is not one of the four names, including null, are left out of
            // every list.
            String cabNo = list.get(i).getCabNo();
            if ("主柜".equals(cabNo)) {
                itemZEntityList.add(list.get(i));
                itemZList.add(new StuItem(list.get(i)));
            } else if ("A".equals(cabNo)) {
                itemAEntityList.add(list.get(i));
                itemAList.add(new StuItem(list.get(i)));
            } else if ("B".equals(cabNo)) {
                itemBEntityList.add(list.get(i));
                itemBList.add(new StuItem(list.get(i)));
            } else if ("C".equals(cabNo)) {
                itemCEntityList.add(list.get(i));
                itemCList.add(new StuItem(list.get(i)));
            }
        }

        itemAdapter.notifyDataRefresh(itemZList);

        // The refresh is marked successful and no-more-data is set. Timer.onFinish clears that
        // flag before it refreshes again.
        refreshLayout.finishRefresh(0, true);
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void QueryRoadFailCallback(String message) {
        refreshLayout.finishRefresh(0, false);
        showTipDialog(message);
    }

    @Override
    public void ReplenishCallback(BaseEntity<Boolean> entity) {
        // The progress dialog is closed before the result tip appears, because both dialogs are
        // modal.
        materialDialog.dismiss();
        // Null data shows the failure tip.
        if (Boolean.TRUE.equals(entity.getData())) {
            // The icon is set only here. Tips from the other callbacks keep whichever icon was set
            // last.
            iv_tip_error.setBackgroundResource(R.mipmap.success);
            showTipDialog("提示：补货成功。");
        } else {
            iv_tip_error.setBackgroundResource(R.mipmap.icon_report_fill);
            showTipDialog("提示：补货失败。");
        }
    }

    @Override
    public void ReplenishFailCallback(String message) {
        materialDialog.dismiss();
        showTipDialog(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replenishment_ok:
                // The request is sent before the modal progress dialog is shown. Both result
                // callbacks dismiss it.
                Replenish();
                materialDialog.show();
                break;
            case R.id.replenishment_back:
                finish();
                break;
            case R.id.btn_r_z:
                // Each tab changes the adapter data and currentBtnIndex together, so the list on
                // screen matches what Replenish sends.
                itemAdapter.notifyDataRefresh(itemZList);
                currentBtnIndex = 0;
                changeBtn(currentBtnIndex);
                break;
            case R.id.btn_r_a:
                itemAdapter.notifyDataRefresh(itemAList);
                currentBtnIndex = 1;
                changeBtn(currentBtnIndex);
                break;
            case R.id.btn_r_b:
                itemAdapter.notifyDataRefresh(itemBList);
                currentBtnIndex = 2;
                changeBtn(currentBtnIndex);
                break;
            case R.id.btn_r_c:
                itemAdapter.notifyDataRefresh(itemCList);
                currentBtnIndex = 3;
                changeBtn(currentBtnIndex);
                break;
        }
    }

    /**
     * The button at index gets the borrow style and every other button gets the take style. An
     * index outside 0 to 3 leaves all four in the take style.
     */
    private void changeBtn(int index) {
        int i;
        for (i = 0; i < btnList.size(); i++) {
            if (i == index) {
                btnList.get(i).setBackground(getResources().getDrawable(R.drawable.selector_btn_borrow));
            } else {
                btnList.get(i).setBackground(getResources().getDrawable(R.drawable.selector_btn_take));
            }
        }
    }

    /**
     * Every call replaces the text and starts a new three-second Timer.
     */
    private void showTipDialog(String message) {
        tv_tips.setText(message);
        tipViewDialog.show();
        new Timer().start();
    }

    class Timer extends CountDownTimer {

        public Timer() {
            // Runs for 3000 ms with a tick every 1000 ms. onTick does nothing, so only onFinish
            // has any effect.
            super(3000, 1000);
        }

        /*
         * 间隔的一段时间内要做的工作
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        /*
         * 完成时要做的工作
         */
        @Override
        public void onFinish() {
            // Dismissing the tip and then calling autoRefresh means every tip, including a
            // success, is followed by a new query.
            tipViewDialog.dismiss();
            refreshLayout.setNoMoreData(false);
            refreshLayout.autoRefresh();
        }
    }
}
