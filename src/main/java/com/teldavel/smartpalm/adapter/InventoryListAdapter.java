/*
 * Shows inventory scan records, each row giving a code and a formatted scan date. setDatas
 * replaces the whole contents and triggers a redraw. getView reuses row views through a ViewHolder
 * kept in the view's tag.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.entity.InventoryEntity;
import com.teldavel.smartpalm.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class InventoryListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Owned by the adapter. setDatas copies entries in, so later changes to the caller's list do
     * not show until setDatas is called again.
     */
    private List<InventoryEntity> mInventoryEntitys;

    public InventoryListAdapter(Context context) {
        mContext = context;
        mInventoryEntitys = new ArrayList<InventoryEntity>();
    }

    public void setDatas(List<InventoryEntity> inventoryEntitys) {
        mInventoryEntitys.clear();
        // A null argument throws from addAll.
        mInventoryEntitys.addAll(inventoryEntitys);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInventoryEntitys.size();
    }

    @Override
    public Object getItem(int position) {
        return mInventoryEntitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to recycle. Its two TextViews are
        // cached in the tag so reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.inventory_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvCode = (TextView) convertView.findViewById(R.id.tv_inventory_code);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_inventory_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InventoryEntity inventoryEntity = mInventoryEntitys.get(position);
        // A null entry leaves the recycled row showing whatever it displayed before.
        if (inventoryEntity != null) {
            // The box code is preferred. When it is null or empty, the serial number is shown
            // instead.
            viewHolder.tvCode.setText(TextUtils.isEmpty(inventoryEntity.getBoxCode()) ? inventoryEntity.getSerialNo() : inventoryEntity.getBoxCode());
            viewHolder.tvDate.setText(TimeUtils.dateToString(inventoryEntity.getScanDate()));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvCode;
        TextView tvDate;
    }
}
