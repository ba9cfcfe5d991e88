/*
 * Backs a list of gifts offered with a price. setGifts replaces the adapter's own copy of the
 * items and asks the view to redraw. getView inflates item_gift_shop_detail only when no recycled
 * row is given, and caches the child views in a ViewHolder stored as the row tag. Each bound row
 * gets the gift image through the shared ImageLoader and the gift name. It then shows either a
 * numeric price with the dou view visible, or the free text with dou hidden.
 */
package com.bellarix.UI.ui.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.server.bean.gift.GiftInfo;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

public class GiftShopAdapter extends BaseAdapter {

    private ArrayList<GiftInfo> gifts;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public GiftShopAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gifts = new ArrayList<GiftInfo>();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    public void setGifts(ArrayList<GiftInfo> gifts) {
        // Clearing happens before copying, so a null argument makes addAll throw after the old
        // items are already gone.
        this.gifts.clear();
        this.gifts.addAll(gifts);
        this.notifyDataSetChanged();
    }
    
    public GiftInfo getGift(int position){
    	return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_gift_shop_detail, parent, false);
            holder.logo = (ImageView) convertView.findViewById(R.id.gift_logo);
            holder.name = (TextView) convertView.findViewById(R.id.gift_name);
            holder.selected = (ImageView) convertView.findViewById(R.id.gift_selected);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.dou = convertView.findViewById(R.id.dou);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        
        // A recycled row's holder still carries the position from its previous binding. It is
        // overwritten here, so code that reads the holder back through the view tag sees the item
        // the row now shows.
        holder.position = position;
        GiftInfo info = getGift(position);
        ImageLoader.getInstance().displayImage(info.imgurl,holder.logo,ImageOptions.defaultOptions);
        holder.name.setText(info.giftname);
        // A zero ldcount counts as free. For example, ldcount 0 hides dou and shows gift_free,
        // while ldcount 20 shows dou and the text "20". Both branches set the visibility because a
        // recycled row may arrive in the other state.
        if(info.ldcount!=0){
            holder.dou.setVisibility(View.VISIBLE);
            holder.price.setText(Integer.toString(info.ldcount));
        }else{
            holder.dou.setVisibility(View.GONE);
            holder.price.setText(R.string.gift_free);
        }
        
        return convertView;
    }

    public class ViewHolder {
        public int position;
        ImageView logo;
        TextView name;
        ImageView selected;
        TextView price;
        View      dou;
    }

}
