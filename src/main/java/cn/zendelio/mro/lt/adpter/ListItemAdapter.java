/*
 * List adapter for MGoodEntity rows showing picture, name, SKU and a quantity label. The label
 * shows the maximum count, followed by the limit in parentheses only when the two differ. A row
 * tap forwards its entity to GoodToolInterface.showDetail. Views are recycled through a holder in
 * the tag.
 */
package cn.zendelio.mro.lt.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.inner.MGoodEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ListItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private GoodToolInterface goodToolInterface;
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
        if (convertView == null) {
            item = new Item();
            view = inflater.inflate(R.layout.shop_list_item, null);
            item.name = view.findViewById(R.id.tv_name);
            item.sku = view.findViewById(R.id.tv_sku);
            item.pic = view.findViewById(R.id.iv_pic);
            item.rl = view.findViewById(R.id.list_item_rl);
            item.max = view.findViewById(R.id.tv_maxCount);
            view.setTag(item);
        } else {
            view = convertView;
            item = (Item) view.getTag();
        }
        try {
            String pic = entities.get(position).getLocalPicPath();
            FileInputStream fis = new FileInputStream(pic);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            item.pic.setImageBitmap(bitmap);
            fis.close();
        } catch (IOException e) {
            // Clearing the image keeps a recycled row from showing the previous product's picture
            // when this file cannot be read.
            e.printStackTrace();
            item.pic.setImageBitmap(null);
        }
        // For example, a limit of 5 and a max of 3 gives "领取数量：3(5)", while equal values of 5 give
        // "领取数量：5".
        if (entities.get(position).getLimitQty() == entities.get(position).getMaxCount()) {
            item.max.setText("领取数量：" + entities.get(position).getMaxCount());
        } else {
            item.max.setText("领取数量：" + entities.get(position).getMaxCount() + "(" + entities.get(position).getLimitQty() + ")");
        }
        item.name.setText(entities.get(position).getName());
        item.sku.setText("SKU：" + entities.get(position).getSKU());

        // Replaced on every bind and guarded against a null interface, so rows still render and
        // simply ignore taps when no callback is given.
        item.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodToolInterface != null) {
                    goodToolInterface.showDetail(entities.get(position));
                }
            }
        });
        return view;
    }

    public ListItemAdapter(Context context, GoodToolInterface goodToolI) {
        this.context = context;
        goodToolInterface = goodToolI;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<MGoodEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    private class Item {
        ImageView pic;
        TextView sku;
        TextView name;
        TextView limit;
        TextView max;
        RelativeLayout rl;
    }

    public interface GoodToolInterface {
        void initLayoutTimer();

        void showDetail(MGoodEntity goodEntity);
    }
}
