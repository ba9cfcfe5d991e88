/*
 * Backs a list of received gifts. setGifts copies the caller's items into the adapter's own list
 * and asks the list view to redraw. getView then builds or reuses one row per item: it loads the
 * gift image through the shared ImageLoader, sets the name, and shows a formatted received count.
 * Child views are cached in a ViewHolder stored as each row's tag, so findViewById runs only when
 * a row is first inflated.
 */
package com.bellarix.UI.ui.gift.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.server.bean.gift.GiftRecvInfo;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

public class GiftReceiveAdapter extends BaseAdapter {
    private Context context;

    /**
     * Created once in the constructor and never replaced. setGifts only clears and refills it, so
     * the adapter never keeps a reference to the list a caller passes in.
     */
    private ArrayList<GiftRecvInfo> gifts;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public GiftReceiveAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        gifts = new ArrayList<GiftRecvInfo>();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    public void setGifts(ArrayList<GiftRecvInfo> gifts) {
        // The old items are cleared before the copy, so a null argument makes addAll throw after
        // the list has already been emptied.
        this.gifts.clear();
        this.gifts.addAll(gifts);
        this.notifyDataSetChanged();
    }
    
    public GiftRecvInfo getGift(int position){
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
            convertView = inflater.inflate(R.layout.item_gift_receive_count, parent, false);
            holder.logo = (ImageView) convertView.findViewById(R.id.gift_logo);
            holder.name = (TextView) convertView.findViewById(R.id.gift_name);
            holder.receiveCount = (TextView) convertView.findViewById(R.id.receive);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        GiftRecvInfo info = getGift(position);
        ImageLoader.getInstance().displayImage(info.imgurl,holder.logo,ImageOptions.defaultOptions);
        holder.name.setText(info.giftname);
        // The string resource is formatted with giftcount and then parsed as HTML, so markup in
        // that resource can style the count.
        holder.receiveCount.setText(Html.fromHtml(context.getString(R.string.gift_recive_count_each, info.giftcount)));

        return convertView;
    }

    /**
     * Holds the child views of one inflated row so a recycled row can be rebound without looking
     * them up again.
     */
    public class ViewHolder {
        ImageView logo;
        TextView  name;
        TextView  receiveCount;
    }

}
