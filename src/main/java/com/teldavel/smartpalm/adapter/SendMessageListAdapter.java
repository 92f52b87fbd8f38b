/*
 * Binds sent-message rows from a cursor (content, date, status, _id), showing the text, a
 * formatted send time, a status icon and the logged-in user's avatar. newView saves the loading
 * view's original background as a tag. bindView restores that background when a recycled row
 * returns to status 0 after showing the status-2 icon. Status 0 shows the spinning loading icon, 1
 * hides it, and 2 shows a tappable exclamation icon. Tapping it opens MessageMenuActivity1 for
 * result with the row's _id and request code 1000, which needs the context to be an Activity.
 */
package com.teldavel.smartpalm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.MessageMenuActivity1;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.utils.Utils;

public class SendMessageListAdapter extends CursorAdapter{
	
    private Context mContext;
    /**
     * One Animation instance is started on every row with status 0.
     */
    private Animation mAnimation;
    private DisplayImageOptions mOptions;


	public SendMessageListAdapter(Context context, Cursor c,boolean autoRequery,String phoneNumber){
		super(context, c, autoRequery);
		// initImageOptions doesn't read mContext, so assigning the context afterwards is harmless.
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.roraterepeat);	
		initImageOptions();
		mContext = context;
	}

  	@Override	
	public void bindView(View view, Context context, final Cursor c) {
                    try{
  		final TextView content = (TextView)view.findViewById(R.id.sms_content);       
  		final TextView sendTime = (TextView)view.findViewById(R.id.sms_send_time);
  		final ImageView smsStateView = (ImageView)view.findViewById(R.id.send_loading);
  		
  		content.setText(c.getString(c.getColumnIndex("content")));
  		sendTime.setText(TimeUtils.millionToStrings(c.getLong(c.getColumnIndex("date"))));
  		final int smsState = c.getInt(c.getColumnIndex("status"));
  		
  		Log.d("ccc", "smsState"+smsState);
  		
  		switch(smsState){
  		 case 0:
  			// The saved loading background is restored, and the click handler is removed, so a row
  			// recycled from status 2 no longer opens the menu.
  			smsStateView.setBackgroundDrawable((Drawable)smsStateView.getTag(R.id.send_loading));
  			smsStateView.setOnClickListener(null);
  			smsStateView.setClickable(false);
  			smsStateView.setVisibility(View.VISIBLE);
  			smsStateView.startAnimation(mAnimation);
  			 break;
  		case 1:
  			// Stops the spin left over when this recycled row last showed status 0.
  			smsStateView.clearAnimation();
  			smsStateView.setVisibility(View.GONE);
	 		break;
	 		
  		case 2:
  			// Only status 2 reads _id, which is passed on tap as "msg_id".
  			final long mmsId = c.getLong(c.getColumnIndex("_id"));
  			smsStateView.clearAnimation();
  			smsStateView.setVisibility(View.VISIBLE);
  			// Replaces the background only; the tag still holds the loading drawable for a later
  			// status 0. Status values other than 0, 1 and 2 leave the icon as the recycled row had
  			// it.
  			smsStateView.setBackgroundResource(R.drawable.companion_exclamation_normal);
  			smsStateView.setOnClickListener(new View.OnClickListener(){
  			   @Override
  			   public void onClick(View v){
  				   // The cast needs mContext to be an Activity; the result then comes back to that
  				   // Activity with request code 1000.
  				   Activity tempActivity = (Activity)mContext;
  				  Intent intent = new Intent(mContext,MessageMenuActivity1.class);
  				   intent.putExtra("msg_id",mmsId);
				   tempActivity.startActivityForResult(intent,1000);
  			   }
  				  
  			   });
  		   break;
  	  	}
	
  		final ImageView imageView = (ImageView)view.findViewById(R.id.contact_photo);
  		// The avatar comes from the "login_id" preference, so every row shows the same user image.
  		String URI = Utils.getUserHeader(mContext, SharedPreferencesUtils
				.getStringPreference(mContext, "login_id", ""));
  		ImageLoader.getInstance().displayImage(URI, imageView, mOptions);
             }catch(IllegalStateException e){
            	 e.printStackTrace();
             }
	}
  	
 	@Override
 	public View newView(Context context, Cursor cursor, ViewGroup parent) {
 		final View root = LayoutInflater.from(context).inflate(R.layout.send_sms_item_to, null);
 		final View loadingView = root.findViewById(R.id.send_loading);
 		// Stored under the view's own id as key so bindView can fetch the original drawable after
 		// setBackgroundResource has replaced it.
 		loadingView.setTag(R.id.send_loading, loadingView.getBackground());
 		
 		return root;
 	}
 	
 	private void initImageOptions(){
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_member_photo_default)
		.showImageForEmptyUri(R.drawable.ic_member_photo_default)
		.showImageOnFail(R.drawable.ic_member_photo_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(-1, 3, -1)).build();
	}
	
}
