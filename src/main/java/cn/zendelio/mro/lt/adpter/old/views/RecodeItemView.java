package cn.zendelio.mro.lt.adpter.old.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.zendelio.mro.lt.adpter.old.model.Item;

/**
 * Root of recode_view. The layout is its whole content, so there is nothing to fill.
 */
public class RecodeItemView extends LinearLayout implements ItemView {

    public RecodeItemView(Context context) {
        super(context);
    }

    public RecodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setObject(Item mItem, int position) {
    }

    @Override
    public void prepareItemView() {
    }
}
