package cn.zendelio.mro.lt.adpter.old;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zendelio.mro.lt.adpter.old.model.Item;
import cn.zendelio.mro.lt.adpter.old.views.ItemView;

import java.util.List;

/**
 * Shows a list of Item rows; each row view comes from Item.newView and is filled by
 * ItemView.setObject. A recycled view is reused only for an item of the same class.
 */
public class ItemListAdapter extends BaseAdapter {
    private Context context;
    private List<? extends Item> items;

    public ItemListAdapter(Context context, List<? extends Item> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the shown list (by reference) and redraws.
     */
    public void notifyDataRefresh(List<? extends Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = items.get(position);
        View view = convertView;
        // The tag records which Item class the view was made for.
        if (!(view instanceof ItemView) || view.getTag() != item.getClass()) {
            view = (View) item.newView(context, parent);
            view.setTag(item.getClass());
        }
        ((ItemView) view).setObject(item, position);
        return view;
    }
}
