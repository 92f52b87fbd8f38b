/*
 * Shows the result of a submitted gift order. If the launching intent carries an OrderEntity under
 * "order", the success panel is filled with the gift image, gift name, delivery details, order
 * code and date. Otherwise only the error text is shown. The back arrow and the OK button both
 * just finish the activity.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.entity.OrderEntity;

public class OrderResultActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.acivity_order_result);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.order_detail);
		// The shared header's menu button has no use on this screen, so it is removed from the
		// layout rather than just hidden.
		findViewById(R.id.menu).setVisibility(View.GONE);
		
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button buttonOk = (Button)findViewById(R.id.button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// When the "order" extra is missing this is null, which selects the error branch below.
		OrderEntity entity = getIntent().getParcelableExtra("order");
		View sucessView = findViewById(R.id.order_sucess);
		TextView errorView = ((TextView)findViewById(R.id.order_error));
		/* 订单提交成功 */
		if(entity != null){
			sucessView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		
			
			ImageView giftImg = (ImageView) findViewById(R.id.gift_pic);
			// The image address is a fixed server prefix followed by the entity's gift picture
			// name. Loading, a missing name and a failed download all show the default gift
			// drawable from getImageOptions.
			ImageLoader.getInstance().displayImage("http://source.example/UpLoadFile/gift/images/Size4/"+entity.getGiftPic(), giftImg, getImageOptions());
			TextView giftName = (TextView)findViewById(R.id.gift_name);
			giftName.setText(entity.getGiftName());
			TextView deliveryName = (TextView)findViewById(R.id.delivery_name);
			TextView deliveryNumber = (TextView)findViewById(R.id.delivery_number);
			deliveryName.setText(entity.getDeliveryName());
			deliveryNumber.setText(entity.getDeliveryNumber());
			TextView deliveryAddress = (TextView)findViewById(R.id.delivery_address);
			deliveryAddress.setText(entity.getDeliveryAddress());
			TextView orderCode = (TextView)findViewById(R.id.order_code);
			orderCode.setText(entity.getOrderCode());
			TextView deliveryDate = (TextView)findViewById(R.id.delivery_date);
			// The delivery date field is filled from the order date; the entity has no separate
			// delivery date getter in use here.
			deliveryDate.setText(entity.getOrderDate());
			
		}else{
			sucessView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);		
		}

		
	}
	
	/**
	 * Builds a new options object on every call. The same placeholder drawable is used for the
	 * loading, empty-URI and failure states, and the bitmap is cached in both memory and disk.
	 */
	private DisplayImageOptions getImageOptions() {
		 DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.gift_default) // resource or drawable
         .showImageForEmptyUri(R.drawable.gift_default) // resource or drawable
         .showImageOnFail(R.drawable.gift_default) // resource or drawable
         .cacheInMemory(true) // default is false
         .cacheOnDisc(true) // default is false
         .displayer(new SimpleBitmapDisplayer())
         .build();
         return mOptionsPortrait;
    }
	
}
