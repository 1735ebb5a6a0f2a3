/*
 * Adapter for a cart-like list that edits each MGoodEntity's public Count field in place. Plus
 * raises the count up to the entity's maximum, minus lowers it to 0, and delete sets it to 0.
 * Entries with a count below 1 render as an empty untagged View, so they take up no row content.
 * Because the list passed to setData is modified directly, the caller sees the new counts without
 * any callback.
 */
package cn.zendelio.mro.lt.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.inner.MGoodEntity;

import java.util.List;

public class OutListItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MGoodEntity> entities;
    private Context context;

    @Override
    public int getCount() {
        if (entities == null) {
            return 0;
        }
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        Item item;
        // placeholder views returned for empty entries carry no tag and cannot be reused
        if (convertView != null && convertView.getTag() != null) {
            view = convertView;
            item = (Item) view.getTag();
        } else {
            item = new Item();
            view = inflater.inflate(R.layout.out_list_item, null);
            item.add = view.findViewById(R.id.tv_out_add);
            item.cut = view.findViewById(R.id.tv_out_cut);
            item.name = view.findViewById(R.id.tv_out_name);
            item.num = view.findViewById(R.id.tv_out_choose_num);
            item.del = view.findViewById(R.id.iv_out_delete_to_cart);
            view.setTag(item);
        }
        // The holder is prepared before this check, so for a zero count the inflated row is
        // dropped and an empty View is returned instead. For example, Count 0 returns a bare View.
        int count = entities.get(position).Count;
        if (count < 1) {
            return new View(context);
        }
        // a reused row may have been hidden when its earlier product was removed
        view.setVisibility(View.VISIBLE);
        item.name.setText(entities.get(position).getName());
        item.num.setText(String.valueOf(count));
        item.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MGoodEntity good = entities.get(position);
                // The count is capped at getMaxCount. With Count 3 and max 3 the click leaves it
                // at 3 but still refreshes the list.
                if (good.Count < good.getMaxCount()) {
                    entities.get(position).Count++;
                }
                notifyDataSetChanged();
            }
        });
        // Captured so the minus and delete handlers can hide this specific row immediately, before
        // the list rebinds it.
        final View delView = view;
        item.cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MGoodEntity good = entities.get(position);
                // The count never goes below 0. Once it reaches 0 the row is collapsed now, and
                // the next bind replaces it with the empty placeholder.
                if (good.Count > 0) {
                    entities.get(position).Count--;
                }
                if (good.Count == 0) {
                    delView.setVisibility(View.GONE);
                    delView.setMinimumWidth(0);
                    delView.setMinimumHeight(0);
                }
                notifyDataSetChanged();
            }
        });
        item.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is zeroed outright, whatever its value was, so the entry drops out of
                // the visible list on the next refresh.
                entities.get(position).Count = 0;
                delView.setVisibility(View.GONE);
                delView.setMinimumWidth(0);
                delView.setMinimumHeight(0);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public OutListItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Stores the caller's list itself. The count edits above act on these same entity objects.
     */
    public void setData(List<MGoodEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    private class Item {
        TextView add;
        TextView cut;
        TextView num;
        TextView name;
        ImageView del;
    }
}
