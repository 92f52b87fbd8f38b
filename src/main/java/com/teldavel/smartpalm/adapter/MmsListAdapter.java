/*
 * Binds message-list rows from a cursor with name, number, date and content columns, showing a
 * contact photo, a display name, a formatted date and the message text. When built with
 * singleMember set, the photo is hidden on every row. Otherwise the avatar comes from a bitmap
 * looked up by number through ApiContactDb, then from a stored avatar URL loaded by ImageLoader,
 * then from the default drawable. One rounded displayer serves both the direct bitmap path and the
 * image-loader options, so both render alike.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.utils.TimeUtils;

public class MmsListAdapter extends CursorAdapter {
    private ApiContactDb mApiContactDb;
    private RoundedBitmapDisplayer mDisplayer;
    private DisplayImageOptions mOptions;
    private boolean singleMember;

    public MmsListAdapter(Context context, Cursor c, boolean autoRequery, boolean singleMember) {
        super(context, c, autoRequery);
        // Assigns the context field inherited from CursorAdapter.
        mContext = context;
        this.singleMember = singleMember;
        mApiContactDb = new ApiContactDb(context);
        // The same displayer instance is passed to getImageOptions and used directly in bindView,
        // so stored bitmaps and downloaded ones look the same.
        mDisplayer = new RoundedBitmapDisplayer(-1, 3, -1);
        mOptions = getImageOptions(mDisplayer);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // An IllegalStateException thrown while reading the cursor or binding is printed and
        // swallowed. The row is left partly filled rather than failing the whole list.
        try {
            ImageView photoView = (ImageView) view.findViewById(R.id.contact_photo);
            TextView nameView = (TextView) view.findViewById(R.id.contact_name);
            TextView dateView = (TextView) view.findViewById(R.id.contact_date);
            TextView contentView = (TextView) view.findViewById(R.id.contact_content);
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            String mmsDate = TimeUtils.millionToStrings(date);
            String content = cursor.getString(cursor.getColumnIndex("content"));
            if (singleMember) {
                photoView.setVisibility(View.GONE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                // Any pending asynchronous load for this recycled ImageView is cancelled first.
                // Otherwise a late download could replace the bitmap set directly below.
                ImageLoader.getInstance().cancelDisplayTask(photoView);
                // The lookup order is local bitmap, then avatar URL, then default photo. For
                // example, a number with no stored bitmap but a URL goes to displayImage.
                Bitmap bmp = mApiContactDb.getContactAvatar(number);
                if (bmp != null) {
                    mDisplayer.display(bmp,photoView, null);
                } else {
                    String avatarUrl = mApiContactDb.getAvatarUrl(number);
                    if (TextUtils.isEmpty(avatarUrl)) {
                        photoView.setImageResource(R.drawable.ic_member_photo_default);
                    } else {
                        ImageLoader.getInstance().displayImage(avatarUrl, photoView, mOptions);
                    }
                }
            }
            // A null or empty name column is replaced by the default member name string before
            // display.
            if (TextUtils.isEmpty(name)) {
                name = context.getResources().getString(R.string.default_member_name);
            }
            nameView.setText(name);
            dateView.setText(mmsDate);
            contentView.setText(content);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.mms_item, parent,false);
        return view;
    }

    private DisplayImageOptions getImageOptions(RoundedBitmapDisplayer displayer) {
        DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_member_photo_default)
                .showImageForEmptyUri(R.drawable.ic_member_photo_default)
                .showImageOnFail(R.drawable.ic_member_photo_default).cacheInMemory(true)
                .cacheOnDisc(true).displayer(displayer).build();
        return mOptionsPortrait;
    }

}
