package cn.zendelio.mro.lt.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.inner.MGoodEntity;

import com.bumptech.glide.Glide;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import utils.Variable;

/**
 * Grid adapter for product cards built from MGoodEntity. Each card shows the picture from its
 * local file path, name and SKU, and is sized from the screen width in Variable.WIDTH. Taps on the
 * card, taps on the cart icon and raw touches are forwarded through GoodToolInterface, and
 * products with a maximum count of 0 are marked out of stock with no cart action. Rows are
 * recycled through a holder kept in the view tag, so every visual state is set on each bind.
 */
public class GoodAdapter extends BaseAdapter {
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
        Item item;
        View view;
        if (convertView == null) {
            item = new Item();
            view = inflater.inflate(R.layout.grid_item_view, null);
            item.rl = view.findViewById(R.id.rl);
            item.pic = view.findViewById(R.id.iv_pic);
            item.cart = view.findViewById(R.id.iv_add_to_cart);
            item.sku = view.findViewById(R.id.tv_sku);
            item.name = view.findViewById(R.id.tv_name);
            item.stock = view.findViewById(R.id.tv_stock_null);
            view.setTag(item);
        } else {
            item = (Item) convertView.getTag();
            view = convertView;
        }
        // Decodes the local file synchronously on the UI thread. A missing file raises
        // FileNotFoundException, which is caught here, and the row keeps whatever image it had.
        try {
            String pic = entities.get(position).getLocalPicPath();
            FileInputStream fis = new FileInputStream(pic);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            item.pic.setImageBitmap(bitmap);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        item.name.setText(entities.get(position).getName());

        item.sku.setText(entities.get(position).getSKU());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.pic.getLayoutParams();
        // Width is a third of the screen minus 160 px, and height is 4/3 of the width, using
        // integer division. For a 1080 px screen: (1080 − 160) / 3 = 306, then 306 / 3 = 102, and
        // 102 × 4 = 408.
        lp.width = (Variable.WIDTH - 160) / 3;
        lp.height = (lp.width / 3) * 4;
        item.pic.setLayoutParams(lp);
        // Glide loads the same path again. It shows default_iv_bg until the load completes and
        // then replaces the bitmap set above.
        Glide.with(context).load(entities.get(position).getLocalPicPath()).placeholder(R.drawable.default_iv_bg).into(item.pic);
        item.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodToolInterface != null) {
                    goodToolInterface.showDetail(entities.get(position));
                }
            }
        });
        // Both branches set the label visibility and the cart listener, so a recycled card never
        // keeps the out-of-stock state or the listener of another product.
        if (entities.get(position).getMaxCount() == 0) {
            item.stock.setVisibility(View.VISIBLE);
            item.cart.setOnClickListener(null);
        } else {
            item.stock.setVisibility(View.GONE);
            item.cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goodToolInterface != null) {
                        goodToolInterface.addToCart(entities.get(position));
                    }
                }
            });
        }
        // Returning false lets the touch go on to normal click handling. Unlike the click paths
        // there is no null check here, so goodToolInterface must be non-null whenever the grid
        // receives touches.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                goodToolInterface.childTouch(motionEvent);
                return false;
            }
        });
        return view;
    }

    public GoodAdapter(Context context, GoodToolInterface goodToolI) {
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
        ImageView cart;
        TextView sku;
        TextView name;
        TextView stock;
        RelativeLayout rl;
    }

    public interface GoodToolInterface {
        void addToCart(MGoodEntity goodEntity);

        void showDetail(MGoodEntity goodEntity);

        void childTouch(MotionEvent motionEvent);
    }
}
