/*
 * Shows one gift passed as a serialized extra, with its picture, name, coin price and description.
 * When the exchange button is tapped, it opens ExchangeActivity with the gift's name, id and gold.
 * The contact phone from the launching intent is kept and handed on unchanged.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.ApiCoinsGifts;

public class GiftDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String GIFT = "gift";
	private ApiCoinsGifts.Gift gift;
	private String mPhoneNumer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_gift_detail);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		// The gift read here is used by every view below and by onClick.
		gift = (ApiCoinsGifts.Gift) getIntent().getSerializableExtra(GIFT);

		ImageView giftPic = (ImageView) findViewById(R.id.iv_gift_detail_pic);
		TextView giftName = (TextView) findViewById(R.id.tv_gift_detail_name);
		TextView giftCoin = (TextView) findViewById(R.id.tv_gift_detail_coin);
		TextView giftDesc = (TextView) findViewById(R.id.tv_gift_detail_desc);
		Button btnExchange = (Button) findViewById(R.id.btn_gift_exchange);
		btnExchange.setOnClickListener(this);

		// The picture file name is appended to a fixed image path.
		ImageLoader.getInstance().displayImage(
				"http://images.example/UpLoadFile/gift/images/Size4/"+ gift.getGiftPic(), giftPic,
				getImageOptions());
		giftName.setText(gift.getGiftName());
		giftCoin.setText(String.valueOf(gift.getGold() + "金币"));
		giftDesc.setText(gift.getGiftDesc());
		mPhoneNumer = getIntent().getStringExtra("bundle_contact_num");
	}

	/**
	 * Uses the default gift drawable while loading, for an empty URI and on failure. Each picture
	 * is cached in memory and on disc, so reopening a gift can reuse it.
	 */
	private DisplayImageOptions getImageOptions() {
		DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gift_default)
				.showImageForEmptyUri(R.drawable.gift_default)
				.showImageOnFail(R.drawable.gift_default).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
		return mOptionsPortrait;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gift_exchange:
			Intent intent = new Intent(this, ExchangeActivity.class);
			intent.putExtra(ExchangeActivity.GIFT_NAME, gift.getGiftName());
			intent.putExtra(ExchangeActivity.GIFT_ID, gift.getGiftID());
			// This is null when this screen was opened without a phone; ExchangeActivity then
			// leaves its phone field empty.
			intent.putExtra("bundle_contact_num", mPhoneNumer);
			// "gift_coin" is the same key as ExchangeActivity.GIFT_COIN. It becomes mGiftCoin
			// there, which the balance check compares against.
			intent.putExtra("gift_coin", gift.getGold());
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
