/*
 * Runs a kiosk screen that loads the goods a card holder may take, shows them by category and
 * dispenses a pick, either through a serial-port board or, in warehouse mode, by reporting it
 * straight to the server. Loading is a chain: GetUserGoodsCallback opens the local database and
 * starts TypesThread, whose category pictures lead to initTopMenu, which starts GoodsThread, whose
 * product pictures lead to initGoodList, which closes the loading dialog. A pick goes from
 * comDialog to GetPickUpRoads2 and then to OnGetPickUpRoadsCallback, which sends one command per
 * unit and advances on each board reply, reporting delivered roads via DoPickSuccess2 and failed
 * roads via DoDisableRoads2. hashMap, shopDetail, shopMakeDetail, successRoads, sendIndex and
 * successCount are shared state between these callbacks. pageTimer ends the activity when its 91 s
 * countdown runs out without user activity, and outListPopTimer closes the result dialog, which
 * also ends it.
 */
package cn.zendelio.mro.lt.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zendelio.mro.lt.BaseActivity;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.adpter.ListItemAdapter;
import cn.zendelio.mro.lt.adpter.OutListItemAdapter;
import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.inner.MGoodEntity;
import cn.zendelio.mro.lt.entity.inner.MSuccessRoad;
import cn.zendelio.mro.lt.entity.inner.MTypeEntity;
import cn.zendelio.mro.lt.entity.inner.ProcPickRoad;
import cn.zendelio.mro.lt.entity.inner.ProcPickRoads;
import cn.zendelio.mro.lt.entity.inner.SendData;
import cn.zendelio.mro.lt.entity.inner.ShopProductDetailEntity;
import cn.zendelio.mro.lt.entity.request.DoPickSuccessArgs;
import cn.zendelio.mro.lt.entity.request.PickQueryArgs;
import cn.zendelio.mro.lt.entity.request.QDisableRoadArgs;
import cn.zendelio.mro.lt.entity.request.UserGoodsArgs;
import cn.zendelio.mro.lt.entity.response.GetUserGoodsBack;
import cn.zendelio.mro.lt.entity.response.PickQueryBack;
import cn.zendelio.mro.lt.entity.response.ProcPicksBack;
import cn.zendelio.mro.lt.mvp.presenter.IndexPresenter;
import cn.zendelio.mro.lt.mvp.view.IndexView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import dev.xesam.android.toolbox.timer.CountDownTimer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.calcite.linq4j.Enumerable;
import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;
import org.apache.calcite.linq4j.function.IntegerFunction1;
import org.apache.calcite.linq4j.function.Predicate1;

import utils.Commands;
import utils.Constant;
import utils.DBUtils;
import utils.LogCat;
import utils.SerialPortUtils;
import utils.SerialResultUtil;
import utils.ShipmentResult;
import utils.Variable;

/**
 * Acts as the view of IndexPresenter: the presenter performs the network and picture download
 * calls and reports back through the IndexView callbacks below, while clicks on the page and its
 * dialogs come back through onClick.
 */
public class IndexActivity extends BaseActivity<IndexPresenter> implements IndexView, View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_timer, btn_sure;
    private ListView list_data;
    //Dialog
    private MaterialDialog detailDialog;
    private MaterialDialog promptDialog;
    private MaterialDialog outListPop;
    private MaterialDialog loading;
    private MaterialDialog comDialog;

    private LayoutInflater inflater;
    //PopDetail
    private ImageView iv_detail_pic, iv_close;
    private TextView tv_pro_name, tv_desc, tv_sku;
    //OutList
    private TextView tv_shop_data;
    private TextView tv_shop_timer;
    private ScrollView sl_shop_data;
    private ProgressBar pb_shop_loading;
    private ImageView closeTip;
    //Prompt
    private ListView lv_out_list;
    private Button btn_prompt_cancel;
    private Button btn_prompt_sure;
    private TextView tv_out_list_timer;
    private ScrollIndicatorView scrollIndicatorView;

    private ListItemAdapter adapter;
    private OutListItemAdapter outAdapter;

    /**
     * Goods and categories as returned by the server for this card; initGoodList and initTopMenu
     * show only database rows whose ProductID or type code appears in these lists.
     */
    private List<MGoodEntity> goods;
    /**
     * Goods whose picture must be downloaded; DownloadGoodImgCallback compares goodCount with its
     * size to know when every download has finished.
     */
    List<MGoodEntity> downloadGoodList;
    private List<MTypeEntity> types;
    List<MTypeEntity> downloadTypeList;
    /**
     * Goods and categories actually shown; once initTopMenu has run, nowTypes holds the all-goods
     * entry at index 0 followed by the database categories.
     */
    private List<MGoodEntity> nowGoods;
    private List<MTypeEntity> nowTypes;
    /**
     * Per-product quantities for the current pick. OnGetPickUpRoadsCallback fills it from
     * LimitQty, and DoPickSuccessCallback lowers or removes entries as roads are reported
     * delivered.
     */
    private List<ShopProductDetailEntity> shopDetail;
    /**
     * Roads delivered but not yet reported; replaced with a new list after each DoPickSuccess2
     * call so no road is reported twice.
     */
    private List<MSuccessRoad> successRoads;
    private DBUtils db;
    /**
     * promptTimer closes the out-list prompt after 30 s; outListPopTimer closes the result dialog,
     * and with it the activity, after 31 s.
     */
    private CountDownTimer promptTimer, outListPopTimer;
    /**
     * Idle countdown for the whole page; initTimer replaces it on each user action, and its
     * onFinish ends the activity.
     */
    private MCountDownTimer pageTimer;
    private GoodsThread goodsThread;
    /**
     * Success report for the current pick; the same object is reused for every DoPickSuccess2
     * call, and only its road list changes between calls.
     */
    private DoPickSuccessArgs doPickSuccess;
    /**
     * Null when the serial port could not be opened; the dispensing path checks this before
     * sending anything.
     */
    private SerialPortUtils machineUtils;
    /**
     * Type code mapped to the goods shown for that tab. The AllTypeCode entry holds nowGoods
     * itself, and the other entries start empty in initTopMenu and are filled by chooseGood.
     */
    private HashMap<String, List<MGoodEntity>> hashMap;
    /**
     * Position of the selected tab; initTopMenu selects it again when the indicator is built.
     */
    private int menuIndex = 0;
    private String selectedTypeCode = "";

    /**
     * Completed picture downloads, compared with the sizes of downloadTypeList and
     * downloadGoodList to detect the last one.
     */
    private int typeCount, goodCount;

    /**
     * Quantities still owed per product after failed or short deliveries; printed for the user at
     * the end of a pick.
     */
    private List<ShopProductDetailEntity> shopMakeDetail;

    @Override
    protected IndexPresenter createPresenter() {
        return new IndexPresenter(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_index;
    }

    /**
     * Sets up the page views and the three dialogs, then starts loading: the goods request goes
     * out with the card and machine codes while the loading dialog stays up until initGoodList
     * dismisses it. A serial port that failed to open only shows a tip here; loading goes on, and
     * the dispensing path checks machineUtils again.
     */
    @Override
    protected void initViewAndEvent() {
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        tv_timer = findViewById(R.id.tv_timer);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        list_data = findViewById(R.id.list_data);
        scrollIndicatorView = findViewById(R.id.scrollIndicatorView);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // inflater must be assigned before these calls, since each one inflates its dialog layout
        // with it; the views they find are written to later by the presenter callbacks.
        initPopDetail();
        initOutListInfoPop();
        initPromptGoodPop();

        machineUtils = SerialPortUtils.getMachineInstance();
        if (machineUtils == null) {
            showTip("串口初始化失败，请检查连线。", false);
        }

        goods = new ArrayList<>();
        types = new ArrayList<>();
        nowGoods = new ArrayList<>();
        nowTypes = new ArrayList<>();

        UserGoodsArgs args = new UserGoodsArgs();
        args.setCardNo(Constant.CardNO);
        args.setMachineCode(Constant.MachineCode);
        // Indeterminate progress dialog; it stays up through the whole loading chain and is
        // dismissed only at the end of initGoodList.
        loading = new MaterialDialog.Builder(this).title("提示框").content("正在加载...").progress(true, 0).build();
        loading.show();
        mvpPresenter.GetUserGoods(args);

        // A 91 000 ms countdown ticking each second; initTimer on the next line cancels this
        // instance and starts a fresh one.
        pageTimer = new MCountDownTimer(91000, 1000);
        initTimer();

        hashMap = new HashMap<>();

        // Confirmation for the main button; confirming asks the presenter for pick-up roads, whose
        // answer arrives in OnGetPickUpRoadsCallback or OnGetPickUpRoadsCallbackFail.
        comDialog = new MaterialDialog.Builder(this)
                .content("确认取货？")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive((dialog, which) -> mvpPresenter.GetPickUpRoads2())
                .build();
    }

    /**
     * Restarts the idle countdown from its full 91 s. The old timer is cancelled first so it
     * cannot still reach onFinish and end the activity, and a new one is built and started.
     * Callers are user actions: tab clicks, a list scroll coming to rest, the list adapter's
     * initLayoutTimer callback and the detail dialog opening.
     */
    public void initTimer() {
        if (pageTimer == null) {
            pageTimer = new MCountDownTimer(91000, 1000);
        } else {
            pageTimer.cancel();
            pageTimer = new MCountDownTimer(91000, 1000);
        }
        pageTimer.start();
    }

    @Override
    public void onClick(View v) {
        // ll_back and closeTip both stop the result-dialog countdown before finishing, so that
        // countdown does not go on running once the activity has started to finish.
        switch (v.getId()) {
            case R.id.ll_back:
                if (outListPopTimer != null) {
                    outListPopTimer.cancel();
                }
                finish();
                break;
            case R.id.closeTip:
                if (outListPopTimer != null) {
                    outListPopTimer.cancel();
                }
                finish();
                break;
            case R.id.btn_prompt_cancel:
                promptDialog.dismiss();
                break;
            case R.id.btn_prompt_sure:
                promptGoods();
                break;
            case R.id.btn_sure:
                // Any exception from showing the confirmation is printed and ignored; comDialog is
                // set to null only in onDestroy.
                try {
                    if (comDialog != null) {
                        comDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Turns the cart, meaning the items with a non-zero Count in the all-goods list, into
     * PickQuery detail rows and sends them. For example, items with Count 2, 0 and 1 give two rows
     * with PickNum 2 and 1. The answer arrives in OnPickQueryCallback or OnPickQueryCallbackFail.
     */
    public void promptGoods() {
        shopDetail = new ArrayList<>();
        // The all-goods entry is set by initTopMenu and initGoodList, so this must only run after
        // loading has finished.
        for (MGoodEntity item : hashMap.get(Constant.AllTypeCode)) {
            if (item.Count != 0) {
                ShopProductDetailEntity mInfo = new ShopProductDetailEntity();
                mInfo.setPickNum(item.Count);
                mInfo.setProductID(item.getProductID());
                shopDetail.add(mInfo);
            }
        }
        // An empty cart shows a tip and returns before promptTimer is paused, so the prompt
        // countdown keeps running.
        if (shopDetail.size() == 0) {
            showTip("没有添加商品", false);
            return;
        }
        // Pausing keeps the prompt from closing itself while the query is pending.
        promptTimer.pause();
        PickQueryArgs args = new PickQueryArgs();
        args.setCardNo(Constant.CardNO);
        args.setMachineCode(Constant.MachineCode);
        args.setDetail(shopDetail);

        mvpPresenter.PickQuery(args);
    }

    /**
     * Builds the category tabs on the UI thread. Categories come from the database, filtered to
     * the type codes the server returned and numbered from 1, with an empty goods list registered
     * in hashMap for each; an all-goods tab is then inserted at index 0. At the end it starts
     * GoodsThread, so product loading begins only once the menu exists.
     */
    public void initTopMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = db.queryAssortAll();
                int size = 1;
                // Each database row is kept only if some entry of types has the same type code; a
                // server type with no database row gets no tab.
                while (cursor.moveToNext()) {
                    MTypeEntity mTypeEntity = new MTypeEntity();
                    final String code = cursor.getString(cursor.getColumnIndex(DBUtils.C_AssortCODE));
                    if (Linq4j.asEnumerable(types).any(new Predicate1<MTypeEntity>() {
                        @Override
                        public boolean apply(MTypeEntity entity) {
                            return entity.getTypeCode().equals(code);
                        }
                    })) {
                        mTypeEntity.setLocalPicPath(cursor.getString(cursor.getColumnIndex(DBUtils.C_LocalURL)));
                        mTypeEntity.setTypeCode(cursor.getString(cursor.getColumnIndex(DBUtils.C_AssortCODE)));
                        mTypeEntity.setName(cursor.getString(cursor.getColumnIndex(DBUtils.C_AssortName)));
                        mTypeEntity.setIndex(size);
                        nowTypes.add(mTypeEntity);
                        hashMap.put(mTypeEntity.getTypeCode(), new ArrayList<MGoodEntity>());
                        size++;
                    }
                }
                cursor.close();
                MTypeEntity mTypeEntity = new MTypeEntity();
                mTypeEntity.setIndex(0);
                mTypeEntity.setLocalPicPath(Constant.AllImage);
                mTypeEntity.setName(Constant.AllTypeName);
                mTypeEntity.setTypeCode(Constant.AllTypeCode);

                // Inserting at 0 shifts the database categories to positions 1 onwards, which
                // matches their Index values and lets chooseGood treat position 0 as the all-goods
                // tab.
                nowTypes.add(0, mTypeEntity);
                selectedTypeCode = Constant.AllTypeCode;
                hashMap.put(Constant.AllTypeCode, new ArrayList<MGoodEntity>());

                // The background bar is drawn inside each tab, 12 dp shorter and 4 dp narrower
                // than the tab it marks.
                scrollIndicatorView.setScrollBar(new DrawableBar(IndexActivity.this, R.drawable.shape_top_menu_bg, ScrollBar.Gravity.CENTENT_BACKGROUND) {
                    @Override
                    public int getHeight(int tabHeight) {
                        return tabHeight - dipToPix(12);
                    }

                    @Override
                    public int getWidth(int tabWidth) {
                        return tabWidth - dipToPix(4);
                    }
                });
                int normalColor = Color.parseColor("#155398");
                int selectColor = Color.parseColor("#ffffff");
                // Selected tab text is white and the others use the blue above; both sizes are 20,
                // so only the color changes on selection.
                OnTransitionTextListener transitionTextListener = new OnTransitionTextListener();
                transitionTextListener.setColor(selectColor, normalColor);
                transitionTextListener.setSize(20, 20);
                scrollIndicatorView.setOnTransitionListener(transitionTextListener);
                scrollIndicatorView.setAdapter(new Indicator.IndicatorAdapter() {
                    @Override
                    public int getCount() {
                        return nowTypes.size();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        try {
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.tv_tab_muen, null);
                            }
                            int padding = dipToPix(25);
                            int height = dipToPix(60);
                            int width = (Variable.WIDTH - 100) / 5 - 20;
                            TextView mTextView = (TextView) convertView;
                            mTextView.setMinWidth(width);
                            mTextView.setMinHeight(height);
                            mTextView.setPadding(padding, 0, 0, 0);
                            mTextView.setText(nowTypes.get(position).getName());

                            Bitmap bitmap;
                            try (FileInputStream fis = new FileInputStream(nowTypes.get(position).getLocalPicPath())) {
                                bitmap = BitmapFactory.decodeStream(fis);
                            }
                            Drawable drawable = new BitmapDrawable(bitmap);
                            drawable.setBounds(0, 0, width / 2 - 30, height - 30);
                            mTextView.setCompoundDrawables(drawable, null, null, null);
                            return convertView;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                // Selects the stored tab again; menuIndex is 0 on the first load, which is the
                // all-goods tab.
                scrollIndicatorView.setCurrentItem(menuIndex, true);
                scrollIndicatorView.setOnIndicatorItemClickListener(new Indicator.OnIndicatorItemClickListener() {
                    @Override
                    public boolean onItemClick(View clickItemView, int position) {
                        // Remembers the tab so a later rebuild selects it again, then swaps the
                        // list to its goods and restarts the idle countdown through chooseGood.
                        menuIndex = position;
                        chooseGood(menuIndex);
                        return false;
                    }
                });

                // Started from this UI-thread runnable, but its body runs on its own thread; it
                // reaches initGoodList either directly or through DownloadGoodImgCallback.
                goodsThread = new GoodsThread();
                goodsThread.start();
            }
        });
    }

    /**
     * Builds nowGoods from database product rows whose ProductID appears in goods, registers it as
     * the all-goods list, attaches the list adapter and finally dismisses the loading dialog
     * opened in initViewAndEvent. The work is posted to the UI thread because it touches views,
     * whichever thread calls it.
     */
    public void initGoodList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = db.queryProductAll();

                while (cursor.moveToNext()) {
                    MGoodEntity mGoodEntity = new MGoodEntity();
                    final int id = cursor.getInt(cursor.getColumnIndex(DBUtils.P_ProductID));
                    if (Linq4j.asEnumerable(goods).any(new Predicate1<MGoodEntity>() {
                        @Override
                        public boolean apply(MGoodEntity entity) {
                            return entity.getProductID() == id;
                        }
                    })) {
                        mGoodEntity.setDescribe(cursor.getString(cursor.getColumnIndex(DBUtils.P_Describe)));
                        mGoodEntity.setLocalPicPath(cursor.getString(cursor.getColumnIndex(DBUtils.P_LocalURL)));
                        mGoodEntity.setMaxCount(cursor.getInt(cursor.getColumnIndex(DBUtils.P_MaxCount)));
                        mGoodEntity.setName(cursor.getString(cursor.getColumnIndex(DBUtils.P_Name)));
                        mGoodEntity.setPicPath(cursor.getString(cursor.getColumnIndex(DBUtils.P_RemoteURL)));
                        mGoodEntity.setProductID(cursor.getInt(cursor.getColumnIndex(DBUtils.P_ProductID)));
                        mGoodEntity.setSKU(cursor.getString(cursor.getColumnIndex(DBUtils.P_SKU)));
                        mGoodEntity.setTypeCode(cursor.getString(cursor.getColumnIndex(DBUtils.P_TypeCode)));
                        mGoodEntity.setLimitQty(cursor.getInt(cursor.getColumnIndex(DBUtils.P_LimitQty)));
                        nowGoods.add(mGoodEntity);
                    }
                }
                cursor.close();
                // The all-goods entry is the nowGoods list itself, not a copy, so promptGoods,
                // showPromptDialog and the pick callbacks read the same entity objects the list
                // shows.
                hashMap.put(Constant.AllTypeCode, nowGoods);

                adapter = new ListItemAdapter(IndexActivity.this, new ListItemAdapter.GoodToolInterface() {
                    @Override
                    public void showDetail(MGoodEntity item) {
                        Bitmap bitmap;
                        try (FileInputStream fis = new FileInputStream(item.getLocalPicPath())) {
                            bitmap = BitmapFactory.decodeStream(fis);
                            iv_detail_pic.setImageBitmap(bitmap);
                            iv_detail_pic.setMinimumHeight(220);
                            iv_detail_pic.setMinimumWidth(220);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        tv_pro_name.setText(item.getName());
                        tv_sku.setText("SKU：" + item.getSKU());
                        tv_desc.setText(item.getDescribe());
                        detailDialog.show();
                    }

                    @Override
                    public void initLayoutTimer() {
                        initTimer();
                    }
                });
                adapter.setData(nowGoods);
                list_data.setAdapter(adapter);
                // A scroll coming to rest counts as activity and restarts the idle countdown;
                // scroll progress itself is ignored.
                list_data.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            initTimer();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
                loading.dismiss();
            }
        });
    }

    /**
     * Shows the goods of the tab at position i and restarts the idle countdown. Position 0 shows
     * the all-goods list; other positions filter nowGoods by type code and store the result in
     * hashMap, reused on later clicks unless that stored list is empty. For example, with A of
     * type X and B of type Y, choosing X shows [A].
     */
    public void chooseGood(int i) {
        initTimer();
        selectedTypeCode = nowTypes.get(i).getTypeCode();
        if (i != 0) {
            // The filtered list holds the same entity objects as nowGoods, so a change made to an
            // item is seen from every tab.
            List<MGoodEntity> temp = new ArrayList<>();
            for (MGoodEntity item : nowGoods) {
                if (item.getTypeCode().equals(selectedTypeCode)) {
                    temp.add(item);
                }
            }
            if (hashMap.get(selectedTypeCode) == null) {
                hashMap.put(selectedTypeCode, new ArrayList<MGoodEntity>());
                hashMap.put(selectedTypeCode, temp);
            } else if (hashMap.get(selectedTypeCode).size() == 0) {
                hashMap.put(selectedTypeCode, temp);
            }
        }
        adapter.setData(hashMap.get(selectedTypeCode));
    }

    @Override
    public void GetUserGoodsCallback(BaseEntity<GetUserGoodsBack> data) {
        if (data.getData() != null) {
            db = new DBUtils(this);
            db.open();
            if (data.getData().getMTypes() != null) {
                types = data.getData().getMTypes();

                if (data.getData().getMGoods() != null) {
                    goods = data.getData().getMGoods();
                    // Picture checks and downloads run on a separate thread; the tabs and list are
                    // built later from its results.
                    new TypesThread().start();
                } else {
                    showTip("卡号无商品", false, true, this);
                }
            } else {
                showTip("卡号无权限", false, true, this);
            }
        } else {
            showTip(data.getMsg(), false, true, this);
        }
    }

    @Override
    public void OnPickQueryCallback(BaseEntity<PickQueryBack> data) {
        if (data.getData() != null) {
            if (data.getData().isIsAuth()) {
                doPickSuccess = new DoPickSuccessArgs();
                doPickSuccess.setCardNo(Constant.CardNO);
                doPickSuccess.setMachineCode(Constant.MachineCode);
                doPickSuccess.setOrderID(data.getData().getOrderID());

                tv_shop_data.setText("");
                outListPop.show();
                Constant.OrderID = data.getData().getOrderID();
                mvpPresenter.GetPickUpRoads2();
            } else {
                List<String> tips = data.getData().getExceptionMsg();
                StringBuilder builder = new StringBuilder();
                for (String tip : tips) {
                    builder.append(tip);
                    builder.append("\n");
                }
                showTip(builder.toString(), false);
            }
        } else {
            showTip(data.getMsg(), false);
        }
    }

    @Override
    public void OnPickQueryCallbackFail(String msg) {
        showTip(msg, false);
    }

    @Override
    public void OnGetPickUpRoadsCallback(BaseEntity<ProcPicksBack> data) {
        if (data.getData() != null) {
            doPickSuccess = new DoPickSuccessArgs();
            doPickSuccess.setCardNo(Constant.CardNO);
            doPickSuccess.setMachineCode(Constant.MachineCode);
            // The order id sent with this report is 0, whatever OnPickQueryCallback stored
            // earlier.
            doPickSuccess.setOrderID(0);
            shopDetail = new ArrayList<>();
            // Only goods with a non-zero LimitQty take part: LimitQty 4 gives a row with PickNum
            // 4, and LimitQty 0 gives no row.
            for (MGoodEntity item : hashMap.get(Constant.AllTypeCode)) {
                if (item.getLimitQty() != 0) {
                    ShopProductDetailEntity mInfo = new ShopProductDetailEntity();
                    mInfo.setPickNum(item.getLimitQty());
                    mInfo.setProductID(item.getProductID());
                    mInfo.setProductName(item.getName());
                    shopDetail.add(mInfo);
                }
            }
            // With the listener removed, further taps on the main button do nothing while this
            // pick runs.
            btn_sure.setOnClickListener(null);

            List<ProcPickRoads> procPickRoads = data.getData().getmProcPicks();
            if (procPickRoads.size() != 0) {
                // Warehouse mode sends no board commands; each road is reported with its full
                // OutNum in a single DoPickSuccess2 call, and DoPickSuccessCallback ends the pick.
                if (Constant.IsWarehouse) {
                    successRoads = new ArrayList<>();
                    for (ProcPickRoads roads : procPickRoads) {
                        for (ProcPickRoad road : roads.getmProcPickRoads()) {
                            MSuccessRoad successRoad = new MSuccessRoad();
                            successRoad.setRoadID(road.getRoadID());
                            successRoad.setPickNum(road.getOutNum());
                            successRoad.setProductID(roads.getProductID());
                            successRoads.add(successRoad);
                        }
                    }
                    doPickSuccess.setmShopSuccessRoads(successRoads);
                    mvpPresenter.DoPickSuccess2(doPickSuccess);
                } else if (machineUtils == null) {
                    // Without the board's serial port nothing can be dispensed.
                    showTip("串口初始化失败，请检查连线。", false, true, this);
                } else {
                    //逻辑处理
                    shopMakeDetail = new ArrayList<>();
                    // Collects the roads to disable during dispensing; it is sent through
                    // DoDisableRoads2 at the end of the sequence when goods are owed.
                    final QDisableRoadArgs args = new QDisableRoadArgs();
                    //发送数据
                    final List<SendData> sendDatas = new ArrayList<>();

                    for (final ProcPickRoads item : procPickRoads) {
                        // Product name for the status lines, taken from the first good in the
                        // all-goods list with this ProductID.
                        final String name = Linq4j.asEnumerable(hashMap.get(Constant.AllTypeCode)).where(new Predicate1<MGoodEntity>() {
                            @Override
                            public boolean apply(MGoodEntity entity) {
                                return item.getProductID() == entity.getProductID();
                            }
                        }).select(new Function1<MGoodEntity, String>() {
                            @Override
                            public String apply(MGoodEntity entity) {
                                return entity.getName();
                            }
                        }).first();
                        Linq4j.asEnumerable(shopDetail).where(new Predicate1<ShopProductDetailEntity>() {
                            @Override
                            public boolean apply(ShopProductDetailEntity info) {
                                return info.getProductID() != item.getProductID();
                            }
                        }).select(new Function1<ShopProductDetailEntity, ShopProductDetailEntity>() {
                            @Override
                            public ShopProductDetailEntity apply(ShopProductDetailEntity entity) {
                                shopMakeDetail.add(entity);
                                return entity;
                            }
                        });
                        // One SendData per unit: a road with OutNum 3 yields three entries with
                        // Index 1, 2 and 3 that share the road's data, so the board is asked for
                        // one unit per command.
                        for (ProcPickRoad entity : item.getmProcPickRoads()) {
                            for (int count = 0; count < entity.getOutNum(); count++) {
                                SendData sendData = new SendData();
                                sendData.setRoadID(entity.getRoadID());
                                // CabNo must hold a decimal integer, since Integer.parseInt throws
                                // NumberFormatException otherwise.
                                sendData.setArea(Integer.parseInt(entity.getCabNo()));
                                sendData.setCabType(entity.getCabType());
                                sendData.setProductName(name);
                                sendData.setProductID(item.getProductID());
                                sendData.setRealCode(entity.getRealCode());
                                sendData.setRoadCode(entity.getRoadCode());
                                sendData.setOutNum(entity.getOutNum());
                                // GroupNum is the product's total across its roads: roads with
                                // OutNum 2 and 3 give 5 on every entry of both roads, and a single
                                // road gives its own OutNum.
                                if (item.getmProcPickRoads().size() > 1) {
                                    int groupCount = Linq4j.asEnumerable(item.getmProcPickRoads()).sum(new IntegerFunction1<ProcPickRoad>() {
                                        @Override
                                        public int apply(ProcPickRoad procPickRoad) {
                                            return procPickRoad.getOutNum();
                                        }
                                    });
                                    sendData.setGroupNum(groupCount);
                                } else {
                                    sendData.setGroupNum(entity.getOutNum());
                                }
                                ShopProductDetailEntity shopDetailEntity = Linq4j.asEnumerable(shopDetail).first(new Predicate1<ShopProductDetailEntity>() {
                                    @Override
                                    public boolean apply(ShopProductDetailEntity detailEntity) {
                                        return item.getProductID() == detailEntity.getProductID();
                                    }
                                });
                                if (shopDetailEntity != null) {
                                    sendData.setCartNum(shopDetailEntity.getPickNum());
                                    // When the requested amount differs from what the roads can
                                    // supply, the product's last road carries the shortfall in
                                    // MakeNum. It is reported as still owed once that road's last
                                    // unit succeeds. For example, CartNum 6 and roads with OutNum
                                    // 2 and 3 give MakeNum 1 on the second road. When CartNum
                                    // equals GroupNum, MakeNum is not set.
                                    if (sendData.getCartNum() != sendData.getGroupNum()
                                            && entity == item.getmProcPickRoads().get(item.getmProcPickRoads().size() - 1)) {
                                        sendData.setMakeNum(sendData.getCartNum() - sendData.getGroupNum());
                                    }
                                }
                                // Index is 1-based, so Index equal to OutNum marks the road's last
                                // unit, which is where the listener reports the road.
                                sendData.setIndex(count + 1);
                                sendDatas.add(sendData);
                            }
                        }
                    }
                    // Reset the shared dispatch state. sendIndex is the position in sendDatas of the
                    // command waiting for a reply, and successCount counts units already delivered
                    // from the current road. They are fields because a lambda can only capture
                    // effectively final locals.
                    sendIndex = 0;
                    successCount = 0;
                    successRoads = new ArrayList<>();
                    outListPop.show();
                    pageTimer.pause();
                    // Commands go out one at a time. Each reply handles the entry at sendIndex,
                    // advances sendIndex and only then sends the next command. The listener must be
                    // registered before the first send below, or the first reply would be lost. It
                    // posts to the UI thread because it appends to views.
                    machineUtils.setOnMachineDataReceiveListener(receivedData -> runOnUiThread(() -> {
                        // Replies that arrive after the last entry has been handled are ignored.
                        if (sendIndex < sendDatas.size()) {
                            ShipmentResult shipmentResult = SerialResultUtil.handleResult(receivedData);
                            SendData info = sendDatas.get(sendIndex);
                            if (!shipmentResult.isSuccess()) {
                                tv_shop_data.append(String.format(getResources().getString(R.string.resultString), info.getRoadCode(), info.getProductName(), "", shipmentResult.getResultMsg()));
                                scrollToBottom(sl_shop_data, tv_shop_data);
                                // A failed reply skips the rest of this road's units, so dispatch
                                // moves on to the next road. For example, with OutNum 3, a failure
                                // on unit Index 1 at position k sets sendIndex to k + 3 - 1 = k + 2,
                                // and the sendIndex++ below moves it to k + 3, the first entry of
                                // the next road.
                                sendIndex = sendIndex + info.getOutNum() - info.getIndex();
                                // count holds this product's remaining cart quantity from
                                // shopDetail, if the product is still listed there.
                                Enumerable<Integer> count = Linq4j.asEnumerable(shopDetail).where(new Predicate1<ShopProductDetailEntity>() {
                                    @Override
                                    public boolean apply(ShopProductDetailEntity detailEntity) {
                                        return info.getProductID() == detailEntity.getProductID();
                                    }
                                }).select(new Function1<ShopProductDetailEntity, Integer>() {
                                    @Override
                                    public Integer apply(ShopProductDetailEntity entity) {
                                        return entity.getPickNum();
                                    }
                                });
                                if (count.any()) {
                                    Enumerable<ShopProductDetailEntity> enumerable = Linq4j.asEnumerable(shopMakeDetail).where(new Predicate1<ShopProductDetailEntity>() {
                                        @Override
                                        public boolean apply(ShopProductDetailEntity detailEntity) {
                                            return info.getProductID() == detailEntity.getProductID();
                                        }
                                    }).select(new Function1<ShopProductDetailEntity, ShopProductDetailEntity>() {
                                        @Override
                                        public ShopProductDetailEntity apply(ShopProductDetailEntity entity) {
                                            return entity;
                                        }
                                    });
                                    LogCat.e("any.count->" + enumerable.count());
                                    // If the product is already owed, its owed amount becomes the
                                    // full remaining cart quantity; otherwise a new owed entry is
                                    // the cart quantity less the units already delivered from this
                                    // road, for example 5 - 2 = 3.
                                    if (enumerable.count() > 0) {
                                        ShopProductDetailEntity de = enumerable.first();
                                        shopMakeDetail.remove(de);
                                        de.setPickNum(count.first());
                                        shopMakeDetail.add(de);
                                        LogCat.e("make-> id=" + de.getProductID() + " size=" + de.getPickNum());
                                    } else {
                                        ShopProductDetailEntity mInfo = new ShopProductDetailEntity();
                                        mInfo.setPickNum(count.first() - successCount);
                                        mInfo.setProductID(info.getProductID());
                                        mInfo.setProductName(info.getProductName());
                                        shopMakeDetail.add(mInfo);
                                        LogCat.e("make-> id=" + mInfo.getProductID() + " size=" + mInfo.getPickNum());
                                    }
                                }
                                // The failed road is recorded in args, with the board's reply
                                // message as the reason, for disabling at the end of the sequence.
                                QDisableRoadArgs.MDoDisableRoadInfo roadInfo = new QDisableRoadArgs.MDoDisableRoadInfo();
                                roadInfo.setRoadID(info.getRoadID());
                                roadInfo.setReason(shipmentResult.getResultMsg());
                                args.setRoadIDs(info.getRoadID());
                                args.setProductName(info.getProductName());
                                args.setRoadNo(info.getRoadCode());
                                args.setRoads(roadInfo);
                                // Units already delivered from a road that then failed are still
                                // reported as picked, with the partial count. The list is then
                                // replaced, so no road is reported twice, and successCount is
                                // reset for the next road.
                                if (successCount != 0) {
                                    MSuccessRoad successRoad = new MSuccessRoad();
                                    successRoad.setRoadID(info.getRoadID());
                                    successRoad.setPickNum(successCount);
                                    successRoad.setProductID(info.getProductID());
                                    successRoads.add(successRoad);
                                    doPickSuccess.setmShopSuccessRoads(successRoads);
                                    mvpPresenter.DoPickSuccess2(doPickSuccess);
                                    successRoads = new ArrayList<>();
                                    successCount = 0;
                                }
                            } else {
                                // successCount counts delivered units of the current road; it is
                                // reset whenever that road is reported.
                                successCount++;
                                tv_shop_data.append(String.format(getResources().getString(R.string.resultString), info.getRoadCode(), info.getProductName(), "出货成功", ""));
                                scrollToBottom(sl_shop_data, tv_shop_data);
                                if (info.getIndex() == info.getOutNum()) {
                                    Log.e("makeNum->", info.getMakeNum() + "");
                                    // A shortfall carried on this last road is added to the owed
                                    // list and the road is recorded for disabling, even though its
                                    // own units succeeded.
                                    if (info.getMakeNum() != 0) {
                                        ShopProductDetailEntity mInfo = new ShopProductDetailEntity();
                                        mInfo.setPickNum(info.getMakeNum());
                                        mInfo.setProductID(info.getProductID());
                                        mInfo.setProductName(info.getProductName());
                                        shopMakeDetail.add(mInfo);
                                        QDisableRoadArgs.MDoDisableRoadInfo roadInfo = new QDisableRoadArgs.MDoDisableRoadInfo();
                                        roadInfo.setRoadID(info.getRoadID());
                                        roadInfo.setReason(shipmentResult.getResultMsg());
                                        args.setRoadIDs(info.getRoadID());
                                        args.setProductName(info.getProductName());
                                        args.setRoadNo(info.getRoadCode());
                                        args.setRoads(roadInfo);
                                    } else if (shopMakeDetail.size() != 0) {
                                        Enumerable<ShopProductDetailEntity> any = Linq4j.asEnumerable(shopMakeDetail).where(new Predicate1<ShopProductDetailEntity>() {
                                            @Override
                                            public boolean apply(ShopProductDetailEntity detailEntity) {
                                                return info.getProductID() == detailEntity.getProductID();
                                            }
                                        }).select(new Function1<ShopProductDetailEntity, ShopProductDetailEntity>() {
                                            @Override
                                            public ShopProductDetailEntity apply(ShopProductDetailEntity entity) {
                                                return entity;
                                            }
                                        });
                                        if (any.count() != 0) {
                                            any.first().setPickNum(any.first().getPickNum() - successCount);
                                        }
                                    }
                                    // The road is reported with its full OutNum, since every unit
                                    // of it that reaches this point succeeded.
                                    MSuccessRoad successRoad = new MSuccessRoad();
                                    successRoad.setRoadID(info.getRoadID());
                                    successRoad.setPickNum(info.getOutNum());
                                    successRoad.setProductID(info.getProductID());
                                    successRoads.add(successRoad);
                                    doPickSuccess.setmShopSuccessRoads(successRoads);
                                    mvpPresenter.DoPickSuccess2(doPickSuccess);
                                    successRoads = new ArrayList<>();
                                    successCount = 0;
                                }
                            }
                            // The index advances only after this reply is fully handled, and the
                            // next command goes out only after that, so each reply is matched with
                            // the entry that caused it.
                            sendIndex++;
                            if (sendIndex < sendDatas.size()) {
                                machineUtils.sendSerialPort(Commands.getCommand(sendDatas.get(sendIndex)));
                                tv_shop_data.append(String.format(getResources().getString(R.string.outingString), sendDatas.get(sendIndex).getRoadCode(), sendDatas.get(sendIndex).getProductName()));
                                scrollToBottom(sl_shop_data, tv_shop_data);
                            } else {
                                // End of the sequence. If nothing is owed, the run is complete. If
                                // something is owed and roads were recorded in args, those roads
                                // are first sent for disabling, and the owed list is shown in that
                                // callback.
                                if (shopMakeDetail.size() != 0) {
                                    if (args.getRoadIDs().isEmpty()) {
                                        tv_shop_data.append("\n\n部分出货完成！！！\n");
                                        for (ShopProductDetailEntity make : shopMakeDetail) {
                                            tv_shop_data.append("\n\n领取失败 《" + make.getProductName() + "》" + make.getPickNum() + "个，请重新领取！");
                                        }
                                        pb_shop_loading.setVisibility(View.GONE);
                                        closeTip.setVisibility(View.VISIBLE);
                                        closeTip.setOnClickListener(IndexActivity.this);
                                    } else {
                                        mvpPresenter.DoDisableRoads2(args);
                                    }
                                } else {
                                    tv_shop_data.append("\n\n出货完成！！！\n");
                                    pb_shop_loading.setVisibility(View.GONE);
                                    closeTip.setVisibility(View.VISIBLE);
                                    closeTip.setOnClickListener(IndexActivity.this);
                                }
                            }
                        }
                    }));
                    // sendIndex is 0 here, so this sends the first entry; every later command is
                    // sent from the listener above.
                    machineUtils.sendSerialPort(Commands.getCommand(sendDatas.get(sendIndex)));
                    tv_shop_data.append(String.format(getResources().getString(R.string.outingString), sendDatas.get(sendIndex).getRoadCode(), sendDatas.get(sendIndex).getProductName()));
                }
            } else {
                showTip("无可用商品！", false, true, this);
            }
        } else {
            showTip(data.getMsg(), false, true, this);
        }
    }

    @Override
    public void OnGetPickUpRoadsCallbackFail(String msg) {
        showTip(msg, false, true, this);

    }

    /**
     * 禁用货道
     */
    @Override
    public void DoDisableRoadsCallback(BaseEntity<Boolean> data, QDisableRoadArgs args) {
        if (data.getData()) {
            for (int j = 0; j < args.getProductName().size(); j++) {
                String name = args.getProductName().get(j);
                String roadNo = args.getRoadNo().get(j);
                tv_shop_data.append("《" + name + "》" + roadNo + "货道已被禁用\n");
            }
            if (shopMakeDetail.size() != 0) {
                try {
                    tv_shop_data.append("\n\n部分出货完成！！！\n");
                    for (ShopProductDetailEntity make : shopMakeDetail) {
                        tv_shop_data.append("\n\n领取失败 《" + make.getProductName() + "》" + make.getPickNum() + "个，请重新领取！");
                    }
                    pb_shop_loading.setVisibility(View.GONE);
                    closeTip.setVisibility(View.VISIBLE);
                    closeTip.setOnClickListener(IndexActivity.this);
                } catch (Exception e) {
                    showTip("没有可领取物料。", false, true, this);
                }
            }
        } else {
            for (int j = 0; j < args.getProductName().size(); j++) {
                String name = args.getProductName().get(j);
                String roadNo = args.getRoadNo().get(j);
                tv_shop_data.append("《" + name + "》" + roadNo + "相关货道禁用失败\n");
            }
            try {
                tv_shop_data.append("\n\n部分出货完成！！！\n");
                for (ShopProductDetailEntity make : shopMakeDetail) {
                    tv_shop_data.append("\n\n\n领取失败 《" + make.getProductName() + "》" + make.getPickNum() + "个，请重新领取！");
                }
                pb_shop_loading.setVisibility(View.GONE);
                closeTip.setVisibility(View.VISIBLE);
                closeTip.setOnClickListener(IndexActivity.this);
            } catch (Exception e) {
                showTip("没有可领取物料。", false, true, this);
            }
        }
        scrollToBottom(sl_shop_data, tv_shop_data);
    }

    /**
     * 禁用货道失败回调
     */
    @Override
    public void DoDisableRoadsCallbackFail(String msg, QDisableRoadArgs args) {
        for (int j = 0; j < args.getProductName().size(); j++) {
            String name = args.getProductName().get(j);
            String roadNo = args.getRoadNo().get(j);
            tv_shop_data.append("《" + name + "》" + roadNo + "相关货道禁用失败\n");
        }
        scrollToBottom(sl_shop_data, tv_shop_data);
    }

    @Override
    public void DoPickSuccessCallback(BaseEntity<Boolean> data, DoPickSuccessArgs args) {
        if (Constant.IsWarehouse) {
            outListPop.show();
            //启动退出timer
            outListPopTimer.start();
            tv_shop_timer.setVisibility(View.VISIBLE);

            pageTimer.pause();
            tv_shop_data.append("出货成功！！！");
            pb_shop_loading.setVisibility(View.GONE);
            closeTip.setVisibility(View.VISIBLE);
            closeTip.setOnClickListener(IndexActivity.this);
        } else {
            //修改shopdetail数据
            List<ShopProductDetailEntity> removeItem = new ArrayList<>();
            for (ShopProductDetailEntity item : shopDetail) {
                for (MSuccessRoad roads : args.getmShopSuccessRoads()) {
                    if (roads.getProductID() == item.getProductID()) {
                        if (item.getPickNum() - roads.getPickNum() == 0) {
                            removeItem.add(item);
                        } else {
                            item.setPickNum(item.getPickNum() - roads.getPickNum());
                        }
                    }
                }
                Log.e("doSuccess->", "id=" + item.getProductID() + " size=" + item.getPickNum());
            }
            if (removeItem.size() > 0) {
                for (ShopProductDetailEntity remove : removeItem) {
                    shopDetail.remove(remove);
                }
            }
        }
    }

    @Override
    public void DoPickSuccessCallbackFail(String msg, DoPickSuccessArgs args) {
        showTip(msg, false);
    }

    @Override
    public void RecoverPermissionCallback(BaseEntity<Boolean> data) {
        if (data.getData()) {
            tv_shop_timer.setVisibility(View.VISIBLE);
            pb_shop_loading.setVisibility(View.GONE);
            closeTip.setVisibility(View.VISIBLE);
            closeTip.setOnClickListener(IndexActivity.this);
            outListPopTimer.start();
            LogCat.d("释放权限成功");
        } else {
            tv_shop_timer.setVisibility(View.VISIBLE);
            pb_shop_loading.setVisibility(View.GONE);
            closeTip.setVisibility(View.VISIBLE);
            closeTip.setOnClickListener(IndexActivity.this);
            outListPopTimer.start();
            LogCat.d("释放权限失败->" + data.getMsg());
        }
    }

    /**
     * 释放权限失败回调
     */
    @Override
    public void RecoverPermissionCallbackFail(String msg) {
        tv_shop_timer.setVisibility(View.VISIBLE);
        pb_shop_loading.setVisibility(View.GONE);
        closeTip.setVisibility(View.VISIBLE);
        closeTip.setOnClickListener(IndexActivity.this);
        outListPopTimer.start();
        LogCat.d("释放权限失败->" + msg);
    }

    @Override
    public void GetUserGoodsFailCallback(String msg) {
        showTip(msg, false, true, this);
    }

    @Override
    public void DownloadTypeImgCallback(MTypeEntity mTypeEntity) {
        if (mTypeEntity == null) {
            Log.e("entity->", "null");
        } else {
            db.updateAssort(mTypeEntity);
            Log.e("更新分类", "success");
            typeCount++;
            if (typeCount == downloadTypeList.size()) {
                Log.e("分类全部下载完成", "all");
                initTopMenu();
            }
        }
    }

    @Override
    public void DownloadGoodImgCallback(MGoodEntity mGoodEntity) {
        if (mGoodEntity == null) {
            Log.e("entity->", "null");
        } else {
            db.update_product(mGoodEntity);
            Log.e("更新商品", "success");
            goodCount++;
            if (goodCount == downloadGoodList.size()) {
                Log.e("商品全部下载完成", "all");
                initGoodList();
            }
        }
    }

    /**
     * Page idle timer: shows the remaining seconds in tv_timer and ends the activity when it runs
     * out.
     */
    private class MCountDownTimer extends CountDownTimer {

        public MCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            // Shows one second less than the whole seconds left: 45 500 ms left displays 45 - 1 =
            // 44s.
            tv_timer.setText((millisUntilFinished / 1000 - 1) + "s");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finish();
        }
    }

    /**
     * 下载商品图片
     */
    private class GoodsThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                downloadGoodList = new ArrayList<>();
                // Reset before any download starts, so DownloadGoodImgCallback counts from zero.
                goodCount = 0;
                for (MGoodEntity entity : goods) {
                    if ("".equals(entity.getTypeCode())) {
                        entity.setTypeCode(Constant.DefaultTypeCode);
                    }
                    if ("".equals(entity.getPicPath())) {
                        entity.setLocalPicPath(Constant.DefaultImage);
                        entity.setPicPath("");
                        db.update_product(entity);
                    } else {
                        if ("".equals(entity.getTypeCode())) {
                            entity.setTypeCode(Constant.DefaultTypeCode);
                        }
                        Cursor cursor = db.queryProduct(entity.getProductID());
                        if (cursor.getCount() == 0) {
                            downloadGoodList.add(entity);
                        } else {
                            String remoteURL = cursor.getString(cursor.getColumnIndex(DBUtils.P_RemoteURL));
                            if (!remoteURL.equals(entity.getPicPath())) {
                                downloadGoodList.add(entity);
                            } else {
                                db.update_product(entity);
                            }
                        }
                        cursor.close();
                    }
                }
                // With nothing to download the list is built at once; otherwise
                // DownloadGoodImgCallback builds it after the last download is counted.
                if (downloadGoodList.size() > 0) {
                    for (int j = 0; j < downloadGoodList.size(); j++) {
                        mvpPresenter.DownloadGoodImg(IndexActivity.this, downloadGoodList.get(j));
                    }
                } else {
                    initGoodList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载分类图片
     */
    private class TypesThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                downloadTypeList = new ArrayList<>();
                typeCount = 0;
                for (MTypeEntity entity : types) {
                    if ("".equals(entity.getTypeCode())) {
                        entity.setName(Constant.DefaultTypeName);
                        entity.setTypeCode(Constant.DefaultTypeCode);
                    }
                    if ("".equals(entity.getPicPath())) {
                        entity.setLocalPicPath(Constant.DefaultImage);
                        entity.setPicPath("");
                        db.updateAssort(entity);
                    } else {
                        Cursor cursor = db.queryAssort(entity.getTypeCode());
                        if (cursor.getCount() == 0) {
                            downloadTypeList.add(entity);
                        } else {
                            String remoteURL = cursor.getString(cursor.getColumnIndex(DBUtils.C_RemoteURL));
                            String tName = cursor.getString(cursor.getColumnIndex(DBUtils.C_AssortName));
                            if (!remoteURL.equals(entity.getPicPath())) {
                                downloadTypeList.add(entity);
                            } else {
                                // The picture is unchanged, but a renamed category is still
                                // written to the database, with its cached local picture.
                                if (!tName.equals(entity.getName())) {
                                    entity.setLocalPicPath(cursor.getString(cursor.getColumnIndex(DBUtils.C_LocalURL)));
                                    db.updateAssort(entity);
                                }
                            }
                        }
                        cursor.close();
                    }
                }
                // With nothing to download the tabs are built at once; otherwise
                // DownloadTypeImgCallback builds them after the last download is counted.
                if (downloadTypeList.size() > 0) {
                    for (int j = 0; j < downloadTypeList.size(); j++) {
                        mvpPresenter.DownloadTypeImg(IndexActivity.this, downloadTypeList.get(j));
                    }
                } else {
                    initTopMenu();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the product detail dialog, sized from the screen. Integer division comes before the
     * multiplication: with 1080 by 1920, the width is 1080 / 3 * 2 + 100 = 820 and the height 1920
     * / 3 * 2 - 100 = 1180.
     */
    public void initPopDetail() {
        View view = inflater.inflate(R.layout.pop_detail_layout, null);
        iv_detail_pic = view.findViewById(R.id.iv_detail_pic);
        iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
        tv_pro_name = view.findViewById(R.id.tv_pro_name);
        tv_sku = view.findViewById(R.id.tv_sku);
        tv_desc = view.findViewById(R.id.tv_desc);
        detailDialog = new MaterialDialog.Builder(this).customView(view, false).build();
        WindowManager.LayoutParams lp = detailDialog.getWindow().getAttributes();
        lp.width = Variable.WIDTH / 3 * 2 + 100;
        lp.height = Variable.HEIGHT / 3 * 2 - 100;
        lp.gravity = Gravity.CENTER;
        detailDialog.getWindow().setAttributes(lp);
        // Opening restarts and then freezes the idle countdown, so closing the dialog resumes it
        // from the full 91 s.
        detailDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                initTimer();
                pageTimer.pause();
            }
        });
        detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pageTimer.resume();
            }
        });
    }

    /**
     * Builds the dispensing result dialog with its progress bar shown and its close button hidden
     * until a pick ends. It is the screen width less 88 px wide and five sixths of the height
     * tall, for example 1920 / 6 * 5 = 1600.
     */
    public void initOutListInfoPop() {
        View view = inflater.inflate(R.layout.pop_out_list_info, null);
        tv_shop_data = view.findViewById(R.id.tv_shop_data);
        tv_shop_timer = view.findViewById(R.id.tv_shop_timer);
        sl_shop_data = view.findViewById(R.id.sl_shop_data);
        pb_shop_loading = view.findViewById(R.id.pb_shop_loading);
        pb_shop_loading.setVisibility(View.VISIBLE);

        closeTip = view.findViewById(R.id.closeTip);
        closeTip.setVisibility(View.GONE);

        outListPop = new MaterialDialog.Builder(this).customView(view, false).build();
        WindowManager.LayoutParams lp = outListPop.getWindow().getAttributes();
        lp.width = Variable.WIDTH - 88;
        lp.height = Variable.HEIGHT / 6 * 5;
        outListPop.getWindow().setAttributes(lp);
        // Not cancellable, so only the close button or the countdown dismisses it.
        outListPop.setCancelable(false);

        // Closing the result dialog, by its close button or by outListPopTimer, always ends the
        // activity.
        outListPop.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        // 31 000 ms ticking each second; it is started only once a pick has ended, and shows whole
        // seconds left.
        outListPopTimer = new CountDownTimer(31000, 1000) {
            @Override
            public void onFinish() {
                super.onFinish();
                outListPop.dismiss();
            }

            @Override
            protected void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                tv_shop_timer.setText(millisUntilFinished / 1000 + "s");
            }
        };
    }

    /**
     * Scrolls the result text to its end. Posting runs the measurement after the current message,
     * so newly appended text has a chance to be laid out first. The offset is the inner height
     * less the visible height, clamped at 0: 1500 - 1200 = 300, while shorter text stays at 0. It
     * scrolls sl_shop_data, which is what every caller passes as scroll.
     */
    public void scrollToBottom(final ScrollView scroll, final View inner) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
                if (offset < 0) {
                    offset = 0;
                }
                sl_shop_data.scrollTo(0, offset);
            }
        });
    }

    /**
     * Builds the out-list confirmation dialog, the same size as the result dialog and not
     * cancellable, with its own 30 s close countdown.
     */
    public void initPromptGoodPop() {
        View view = inflater.inflate(R.layout.pop_out_list, null);
        lv_out_list = view.findViewById(R.id.lv_out_list);
        btn_prompt_sure = view.findViewById(R.id.btn_prompt_sure);
        btn_prompt_cancel = view.findViewById(R.id.btn_prompt_cancel);
        tv_out_list_timer = view.findViewById(R.id.tv_out_list_timer);
        promptDialog = new MaterialDialog.Builder(this).customView(view, false).build();
        WindowManager.LayoutParams lp = promptDialog.getWindow().getAttributes();
        lp.width = Variable.WIDTH - 88;
        lp.height = Variable.HEIGHT / 6 * 5;
        promptDialog.getWindow().setAttributes(lp);
        promptDialog.setCancelable(false);
        btn_prompt_cancel.setOnClickListener(this);
        btn_prompt_sure.setOnClickListener(this);
        // Closing refreshes both lists and restarts the idle countdown. outAdapter is created in
        // showPromptDialog, so the dialog must be opened through it.
        promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                outAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                initTimer();
                pageTimer.resume();
            }
        });
        promptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The page countdown is frozen while the out list is shown. Instead, the dialog
                // closes itself after 30 s via promptTimer.
                pageTimer.pause();
                promptTimer.start();
            }
        });

        // 30 000 ms ticking each second; the display shows whole seconds left, without the
        // one-second offset the page timer uses.
        promptTimer = new CountDownTimer(30000, 1000) {
            @Override
            protected void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                tv_out_list_timer.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                promptDialog.dismiss();
            }
        };
    }

    /**
     * Lists the goods with a non-zero Count in a new adapter and opens the prompt; its confirm
     * button leads to promptGoods, and its cancel button only closes it.
     */
    public void showPromptDialog() {
        List<MGoodEntity> temp = new ArrayList<>();
        for (MGoodEntity item : hashMap.get(Constant.AllTypeCode)) {
            if (item.Count != 0) {
                temp.add(item);
            }
        }

        outAdapter = new OutListItemAdapter(this);
        outAdapter.setData(temp);
        lv_out_list.setAdapter(outAdapter);
        promptDialog.show();
    }

    /**
     * Converts dp to whole pixels with the display density, truncating: at density 2.0, 12 dp is
     * 24 px.
     */
    private int dipToPix(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page timer when it reports state 0 and resumes it otherwise; onPause freezes
        // it, so time in the background does not count.
        if (pageTimer.getState() == 0) {
            pageTimer.start();
        } else {
            pageTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageTimer.pause();
    }


    /**
     * Closes the database if it was ever opened and dismisses every dialog still open, so none of
     * them outlives the activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
        if (detailDialog != null) {
            detailDialog.dismiss();
        }
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
        if (outListPop != null) {
            outListPop.dismiss();
        }
        if (loading != null) {
            loading.dismiss();
        }
        if (comDialog != null) {
            comDialog.dismiss();
            comDialog = null;
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Both start at 0 and are set back to 0 at the start of each board dispensing run in
     * OnGetPickUpRoadsCallback.
     */
    private int sendIndex = 0, successCount = 0;

    @Override
    public void DownloadProgress(int p) {
        Log.e("progress->", p + "");
    }
}
