/*
 * Lists message categories as single text rows built from ApiMessageGet.Message objects.
 * setMmsCategorys replaces the list and redraws. getView recycles rows through a ViewHolder and
 * marks entries whose type is 1 with a right-arrow drawable.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.ApiMessageGet;

import java.util.ArrayList;
import java.util.List;

public class MmsCategorysAdapter extends BaseAdapter {
    private List<ApiMessageGet.Message> mCategorys = new ArrayList<ApiMessageGet.Message>();
    private Context mContext;
    /**
     * Holds the holder of the row most recently bound. It is reassigned on every getView call and
     * carries no state between rows.
     */
    private ViewHolder mHolder;
    
    public MmsCategorysAdapter(Context context){
        mContext = context;
    }
    
    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not seen. A null list throws from addAll.
     */
    public void setMmsCategorys(List<ApiMessageGet.Message> categorys){
        mCategorys.clear();
        mCategorys.addAll(categorys);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCategorys.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mms_category_item, null);
            mHolder = new ViewHolder();
            mHolder.mMmsCategory = (TextView) convertView.findViewById(R.id.mms_category);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }
        ApiMessageGet.Message mms = mCategorys.get(position);
        mHolder.mMmsCategory.setText(mms.getContent());
        // Type 1 rows get the trailing arrow. Every other type clears all compound drawables,
        // which is needed because a recycled row may still carry the arrow.
        if(mms.getType() == 1){
            mHolder.mMmsCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_next, 0);
        }else{
            mHolder.mMmsCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView mMmsCategory;
    }

}
