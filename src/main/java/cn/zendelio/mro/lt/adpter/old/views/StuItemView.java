/*
 * A list row for one lane: once inflated it looks up its four text views, and each setObject call
 * casts the item to StuItem and writes the lane's code, product name, stock and shortfall into
 * them, or blanks all four when the item holds no lane. Because every call rewrites all four
 * texts, a recycled row never keeps the previous lane's values.
 */
package cn.zendelio.mro.lt.adpter.old.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.adpter.old.model.Item;
import cn.zendelio.mro.lt.adpter.old.model.StuItem;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;

/**
 * Root of stu_view: one lane with its code, product, stock "qty/capacity" and shortfall.
 */
public class StuItemView extends LinearLayout implements ItemView {
    private TextView tv_road_code, tv_pro_name, tv_stock, tv_lack;

    public StuItemView(Context context) {
        super(context);
    }

    public StuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the layout's children are attached, so findViewById can find them; setObject
        // depends on these fields being set here.
        prepareItemView();
    }

    @Override
    public void prepareItemView() {
        tv_road_code = findViewById(R.id.tv_road_code);
        tv_pro_name = findViewById(R.id.tv_pro_name);
        tv_stock = findViewById(R.id.tv_stock);
        tv_lack = findViewById(R.id.tv_lack);
    }

    /**
     * A StuItem with a null mRoad shows empty texts.
     */
    @Override
    public void setObject(Item mItem, int position) {
        QueryRoadBack road = ((StuItem) mItem).mRoad;
        if (road == null) {
            tv_road_code.setText("");
            tv_pro_name.setText("");
            tv_stock.setText("");
            tv_lack.setText("");
            return;
        }
        tv_road_code.setText(road.getRoadCode());
        tv_pro_name.setText(road.getProductName());
        // Example: qty 3 and capacity 10 show as 3/10.
        tv_stock.setText(road.getQty() + "/" + road.getCapacity());
        tv_lack.setText(String.valueOf(road.getChaLackNum()));
    }
}
