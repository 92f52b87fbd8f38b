/*
 * Lists delivery addresses with consignee name, phone number, full address and zip code.
 * setAddress copies the given addresses into the adapter's own list but does not notify observers,
 * so the caller calls notifyDataSetChanged to redraw. getView reuses rows through a holder kept in
 * each view's tag.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.ApiUserAddress;

import java.util.ArrayList;
import java.util.List;

public class DeliveryListAdapter extends BaseAdapter {

    private List<ApiUserAddress.Address> mAddresses;
    private Context mContext;
    /**
     * Holds the holder of the row being bound; each getView call replaces it.
     */
    private ViewHolder mViewHolder;

    public DeliveryListAdapter(Context context) {
        mAddresses = new ArrayList<ApiUserAddress.Address>();
        mContext = context;

    }

    /**
     * Replaces any earlier addresses rather than appending to them.
     */
    public void setAddress(List<ApiUserAddress.Address> addresses) {
        mAddresses.clear();
        mAddresses.addAll(addresses);
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.delivery_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mDeliveryName = (TextView) convertView.findViewById(R.id.delivery_name);
            mViewHolder.mDeliveryNumber = (TextView) convertView.findViewById(R.id.delivery_number);
            mViewHolder.mDeliveryAddress = (TextView) convertView.findViewById(R.id.delivery_address);
            mViewHolder.mDeliveryZipCode = (TextView) convertView.findViewById(R.id.delivery_zipcode);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        ApiUserAddress.Address address = mAddresses.get(position);
        mViewHolder.mDeliveryName.setText(address.getConsigneeName());
        mViewHolder.mDeliveryNumber.setText(address.getMobile());
        // Each null part becomes an empty string, so the joined address never contains the text
        // "null". The parts are joined with no separator, so province "P", city null, area "A",
        // village null and detail "D" give "PAD".
        String provName = address.getProvname() == null ? "" : address.getProvname();
        String cityName = address.getCityname() == null ? "" : address.getCityname();
        String areaName = address.getAreaname() == null ? "" : address.getAreaname();
        String villageName = address.getVillagename() == null ? "" : address.getVillagename();
        String detailAddress = address.getAddress() == null ? "" : address.getAddress();
        mViewHolder.mDeliveryAddress.setText(provName + cityName + areaName + villageName + detailAddress);
        // Name, mobile number and zip code are set as returned, without the null replacement used
        // for the address parts.
        mViewHolder.mDeliveryZipCode.setText(address.getZipCode());

        return convertView;
    }

    private class ViewHolder {
        private TextView mDeliveryName;
        private TextView mDeliveryNumber;
        private TextView mDeliveryAddress;
        private TextView mDeliveryZipCode;
    }

}
