/*
 * ListView adapter that lists disabled slots from QueryRoadBack entries, showing cabinet number,
 * slot code and product name. Each row's enable control hands its entry back through
 * RoadToolInterface, so the caller decides how to re-enable the slot. Rows reuse their views
 * through a tag-held holder.
 */
package cn.zendelio.mro.lt.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;

import java.util.List;

public class DisabledRoadAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<QueryRoadBack> entities;
    private RoadToolInterface roadToolInterface;

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list before setData is
        // called.
        if (entities == null) {
            return 0;
        }
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here. It is safe only because the list view never asks for positions when
        // getCount returns 0.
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
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the tag is reused, and every field is rebound below.
        if (convertView == null) {
            item = new Item();
            view = inflater.inflate(R.layout.disable_road_item, null);
            item.enable = view.findViewById(R.id.tv_enable);
            item.road = view.findViewById(R.id.tv_road_code);
            item.name = view.findViewById(R.id.tv_disable_name);
            item.cab = view.findViewById(R.id.tv_cab_name);
            view.setTag(item);
        } else {
            view = convertView;
            item = (Item) view.getTag();
        }

        item.cab.setText(entities.get(position).getCabNo());
        item.road.setText(entities.get(position).getRoadCode());
        item.name.setText(entities.get(position).getProductName());
        // The listener is replaced on every bind, so a recycled row never fires for its previous
        // entry. It reads entities at click time, using the position captured here.
        item.enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roadToolInterface.EnableRoad(entities.get(position));
            }
        });
        return view;
    }

    public DisabledRoadAdapter(Context context, RoadToolInterface roadToolI) {
        inflater = LayoutInflater.from(context);
        roadToolInterface = roadToolI;
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear after the next
     * notifyDataSetChanged.
     */
    public void setData(List<QueryRoadBack> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    private class Item {
        TextView enable;
        TextView road;
        TextView name;
        TextView cab;
    }

    public interface RoadToolInterface {
        void EnableRoad(QueryRoadBack entity);
    }
}
