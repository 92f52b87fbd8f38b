/*
 * Shows gifts in a grid, each with a picture, a name and a coin price. addGifts appends to the
 * existing list, so repeated calls accumulate entries, duplicates included. It does not notify
 * observers, so the caller refreshes the grid. Pictures load through the shared ImageLoader with
 * the display options passed to the constructor.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.ApiCoinsGifts;

import java.util.ArrayList;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    private List<ApiCoinsGifts.Gift> mGifts;
    private Context mContext;
    /**
     * Holder of the row being bound; each getView call replaces it.
     */
    private ViewHolder mHolder;
    private DisplayImageOptions mOptions;

    public GiftGridAdapter(Context context, DisplayImageOptions options) {
        mGifts = new ArrayList<ApiCoinsGifts.Gift>();
        mContext = context;
        mOptions = options;
    }

    public void addGifts(List<ApiCoinsGifts.Gift> gifts) {
        // Appends without clearing, so calling this again with the same page adds those gifts a
        // second time.
        this.mGifts.addAll(gifts);
    }

    @Override
    public int getCount() {
        return mGifts.size();
    }

    @Override
    public Object getItem(int position) {
        return mGifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null ) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_item, null);
            mHolder.giftPic = (ImageView)convertView.findViewById(R.id.gift_pic);
            mHolder.giftName = (TextView)convertView.findViewById(R.id.gift_name);
            mHolder.giftCoin = (TextView)convertView.findViewById(R.id.gift_coin);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder)convertView.getTag();
        }

        ApiCoinsGifts.Gift gift = mGifts.get(position);

        // The picture address is a fixed base path followed by the gift's picture name.
        ImageLoader.getInstance().displayImage("http://source.giftimages.example/UpLoadFile/gift/images/Size4/" + gift.getGiftPic(), mHolder.giftPic, mOptions);
        mHolder.giftName.setText(gift.getGiftName());
        // The gift_coin string resource is used as a format pattern and filled with the gift's
        // gold value.
        mHolder.giftCoin.setText(String.format(mContext.getResources().getString(R.string.gift_coin), gift.getGold()));
        return convertView;
    }

    private class ViewHolder {

        private ImageView giftPic;
        private TextView giftName;
        private TextView giftCoin;
    }

}
