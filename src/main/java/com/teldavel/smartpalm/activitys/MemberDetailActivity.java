/*
 * Shows one member's profile. onCreate reads the contact id, name and number from the intent and
 * puts the name and number on screen. getMemberFromDB then replaces them with the stored contact
 * record and its avatar. Every onResume fetches the member's point balances over the network,
 * shows them and writes them back into the stored record held in contactEntity. The action icons
 * and links each start another screen keyed by the member's number. The edit action first
 * registers mUpdateObserver so that saved contact changes reload the page, and onDestroy
 * unregisters it.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.net.api.ApiCoinUser;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.CallTools;
import com.teldavel.smartpalm.utils.TimeUtils;

/**
 * 会员详情页面
 */
public class MemberDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MemberDetailActivity";
    private ImageView mImgMemberAvatar;
    
    private ImageView mImgCall;
    private ImageView mImgSendMms;
    private ImageView mImgExchangeGift;
    private ImageView mImgAddCoin;
    
    private TextView mTextMemberName;
    private TextView mTextMemberNumber;
    private TextView mTextBabyBirthday;
    private TextView mTextTotalCode;
    private TextView mTextDescValidIntegral;
    private TextView mTextDescTotalIntegral;
    private TextView mTextValidIntegral;
    private TextView mTextTotalIntegral;
    private TextView mTextLastProduct;
    private TextView mTextFirstScoreDate;
    private TextView mTextLastScoreDate;
    private TextView mTextPushDate;
    private TextView mTextNextBuyDate;
    private TextView mTextAddress;
    private TextView mTextMemberDesc;
    
    private TextView mTextInteract;
    private TextView mTextIntegralDetail;
    private TextView mTextManageDeliveryAddr;
    
    /**
     * Local database id of the contact from the intent; -1 when the extra is absent.
     */
    private int id;
    /**
     * Rounded displayer built in getMemberFromDB, used both for a stored avatar bitmap and,
     * through mOptions, for avatars loaded by URL.
     */
    private RoundedBitmapDisplayer mDisplayer;
    private DisplayImageOptions mOptions;
    /**
     * Name and number as passed in the intent; number keys every screen launched from onClick,
     * even after the database record has been loaded.
     */
    private String name;
    private String number;
    /**
     * Stored record loaded by getMemberFromDB; null when no contact matches id, in which case
     * fetched integrals are shown but not saved.
     */
    private ContactEntity contactEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);
        initView();
        Intent intent = getIntent();
        id = intent.getIntExtra("bundle_contact_id", -1);
        name = intent.getStringExtra("bundle_contact_name");
        number = intent.getStringExtra("bundle_contact_num");
        // A missing id or number closes the page, but finish() does not return early, so the
        // database lookup below still runs with whatever id was read.
        if (id == -1 || TextUtils.isEmpty(number)) {
            finish();
        } else {
            mTextMemberName.setText(name);
            mTextMemberNumber.setText(number);
        }
        // When the record exists, its values overwrite the intent's name and number on screen, and
        // the number gains a label prefix.
        getMemberFromDB();
    }

    /**
     * Binds the title bar and all detail views; it must run before getMemberFromDB or any
     * listener, since those write into these fields.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.title_member_detail));
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        ImageView search = (ImageView) findViewById(R.id.search);
        // The shared title bar's search button is hidden on this page, while back and update get
        // click handling.
        search.setVisibility(View.GONE);
        ImageView update = (ImageView) findViewById(R.id.update);
        update.setOnClickListener(this);
        
        mImgMemberAvatar = (ImageView) findViewById(R.id.iv_member_detail_avatar);
        
        mImgCall = (ImageView) findViewById(R.id.iv_member_detail_call);
        mImgSendMms = (ImageView) findViewById(R.id.iv_member_detail_mms);
        mImgExchangeGift = (ImageView) findViewById(R.id.iv_member_detail_exchange_gift);
        mImgAddCoin = (ImageView) findViewById(R.id.iv_member_add_coin);
        
        mTextMemberName = (TextView) findViewById(R.id.tv_member_datail_name);
        mTextMemberNumber = (TextView) findViewById(R.id.tv_member_detail_number);
        mTextBabyBirthday = (TextView) findViewById(R.id.tv_member_detail_baby_age);
        mTextTotalCode = (TextView) findViewById(R.id.tv_member_detail_total_code);
        mTextDescValidIntegral = (TextView) findViewById(R.id.tv_desc_valid_integral);
        mTextDescTotalIntegral = (TextView) findViewById(R.id.tv_desc_total_integral);
        mTextValidIntegral = (TextView) findViewById(R.id.tv_member_detail_valid_integral);
        mTextTotalIntegral = (TextView) findViewById(R.id.tv_member_detail_total_integral);
        mTextLastProduct = (TextView) findViewById(R.id.tv_member_detail_last_product);
        mTextFirstScoreDate = (TextView) findViewById(R.id.tv_member_detail_fisrt_score_date);
        mTextLastScoreDate = (TextView) findViewById(R.id.tv_member_detail_last_score_date);
        mTextPushDate = (TextView) findViewById(R.id.tv_member_detail_push_date);
        mTextNextBuyDate = (TextView) findViewById(R.id.tv_member_detail_next_buy_date);
        mTextAddress = (TextView) findViewById(R.id.tv_member_detail_address);
        mTextMemberDesc = (TextView) findViewById(R.id.tv_member_detail_describe);
        
        mTextInteract = (TextView) findViewById(R.id.tv_member_detail_interact);
        mTextIntegralDetail = (TextView) findViewById(R.id.tv_member_detail_integral_detail);
        mTextManageDeliveryAddr = (TextView) findViewById(R.id.tv_member_detail_delivery_address_manage);
        
        initListener();
    }
    
    private void initListener() {
        mImgCall.setOnClickListener(this);
        mImgSendMms.setOnClickListener(this);
        mImgExchangeGift.setOnClickListener(this);
        mImgAddCoin.setOnClickListener(this);
        
        mTextInteract.setOnClickListener(this);
        mTextIntegralDetail.setOnClickListener(this);
        mTextManageDeliveryAddr.setOnClickListener(this);
    }
    
    /**
     * Called from onCreate and again from mUpdateObserver after an edit, so it rebuilds the
     * displayer and options and rewrites every view it touches each time. When no contact matches
     * id nothing on screen changes, leaving the intent values shown.
     */
    private void getMemberFromDB() {
        mDisplayer = new RoundedBitmapDisplayer(-1, 3, -1);
        mOptions = getImageOptions(mDisplayer);
        ApiContactDb contactDb = new ApiContactDb(this);
        contactEntity = contactDb.getContact(id);
        if (contactEntity != null) {
            mTextMemberName.setText(TextUtils.isEmpty(contactEntity.getName()) ? getString(R.string.default_member_name)
                    : contactEntity.getName());
            mTextMemberNumber.setText("手机号码："+contactEntity.getNumber());
            // A missing birthday shows the label with a default string instead of a date.
            if (contactEntity.getBirthday() != null) {
                mTextBabyBirthday.setText("宝宝生日：" + TimeUtils.dateToString(contactEntity.getBirthday()));
            } else {
                mTextBabyBirthday.setText("宝宝生日：" + getString(R.string.default_baby_birthday));
            }
            mTextTotalCode.setText("圣元积分："+contactEntity.getTotalCode());
            mTextValidIntegral.setText(contactEntity.getOn_integral()+"");
            mTextTotalIntegral.setText(contactEntity.getIntegral()+"");
            mTextLastProduct.setText(contactEntity.getProductName());
            // Each date view is set only when its date is present; otherwise it keeps whatever
            // text it already has, from the layout or an earlier load.
            if(contactEntity.getFirstDate() != null) {
                mTextFirstScoreDate.setText(TimeUtils.dateToString(contactEntity.getFirstDate()));
            }
            if(contactEntity.getSaleDate() != null) {
                mTextLastScoreDate.setText(TimeUtils.dateToString(contactEntity.getSaleDate()));
            }
            if(contactEntity.getBindDate() != null) {
                mTextPushDate.setText(TimeUtils.dateToString(contactEntity.getBindDate()));
            }
            if(contactEntity.getNextSaleDate() != null) {
                mTextNextBuyDate.setText(TimeUtils.dateToString(contactEntity.getNextSaleDate()));
            }
            // Null parts become empty strings so the join never contains the text "null". Parts
            // are joined with no separator, e.g. province "A", city null, area "B", town null and
            // address "C" give "ABC". A result that is empty after trimming shows the default
            // address string.
            String provinceName = contactEntity.getProvinceName() == null ? "":contactEntity.getProvinceName();
            String cityName = contactEntity.getCityName() == null ? "":contactEntity.getCityName();
            String areaName = contactEntity.getAreaName() == null ? "":contactEntity.getAreaName();
            String townName = contactEntity.getTownName() == null ? "":contactEntity.getTownName();
            String address = contactEntity.getAddress() == null ? "":contactEntity.getAddress();
            String addressDetail = provinceName + cityName + areaName + townName + address;
            mTextAddress.setText(TextUtils
                    .isEmpty(addressDetail.trim()) ? getString(R.string.default_member_address)
                    : addressDetail.trim());
            mTextMemberDesc.setText(TextUtils.isEmpty(contactEntity.getDescribe()) ? getString(R.string.default_member_descriable): contactEntity.getDescribe());
            // A stored thumbnail is decoded and drawn directly through the rounded displayer.
            // Without one, ImageLoader fetches the avatar URL, showing the default avatar while
            // loading, for an empty URL or on failure.
            byte[] thumb = contactEntity.getAvatar();
            if (thumb != null) {
                Bitmap photo = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                mDisplayer.display(photo, mImgMemberAvatar, null);
            } else {
                ImageLoader.getInstance().displayImage(contactEntity.getAvatalUrl(), mImgMemberAvatar,
                        mOptions);
            }
        }
    }

    /**
     * Runs after onCreate and each time the page returns to the foreground, so the point balances
     * are fetched from the server on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMemberIntegral();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to true, so any new intent delivered here closes the page unless it
        // carries UPDATE_RETURN_MEMBER set to false.
        boolean updateMember = intent.getBooleanExtra(UPDATE_RETURN_MEMBER, true);
        if (updateMember) {
            finish();
        }
    }

    /**
     * Every action except back and update passes the intent's number; back simply closes the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_member_detail_call:
            CallTools.singleInstance().newOutGoingCall(this,number);
            break;
        case R.id.iv_member_detail_mms:
            Intent mIntentMms = new Intent(this, SendMessageActivity.class);
            // The server id is known only once the stored record is loaded; without it, only the
            // intent's name and number are passed.
            if (contactEntity != null) {
                mIntentMms.putExtra("bundle_contact_server_id", contactEntity.getServer_id());
            }
            mIntentMms.putExtra("bundle_contact_name", name);
            mIntentMms.putExtra("bundle_contact_num", number);
            startActivity(mIntentMms);
            break;
        case R.id.iv_member_detail_exchange_gift:
            Intent exchangeIntent = new Intent(this, GiftGridActivity.class);
            exchangeIntent.putExtra("bundle_contact_num", number);
            startActivity(exchangeIntent);
            break;
        case R.id.iv_member_add_coin:
            Intent confirmInfoIntent = new Intent(this, MemberConfirmActivity.class);
            confirmInfoIntent.putExtra("bundle_contact_num", number);
            startActivity(confirmInfoIntent);
            break;
        case R.id.tv_member_detail_interact:
            Intent mIntentInteract = new Intent(this, MemberInteractActivity.class);
            // SINGLE_INTERACT holds "single_interact", the key MemberInteractActivity reads,
            // switching that screen to counts for this one number.
            mIntentInteract.putExtra(MemberDetailActivity.SINGLE_INTERACT, true);
            mIntentInteract.putExtra("bundle_contact_id", id);
            mIntentInteract.putExtra("bundle_contact_num", number);
            startActivity(mIntentInteract);
            break;
        case R.id.tv_member_detail_integral_detail:
            Intent coinIntent = new Intent(this, CoinRecorderActivity.class);
            coinIntent.putExtra("bundle_contact_num", number);
            startActivity(coinIntent);
            break;
        case R.id.tv_member_detail_delivery_address_manage:
            Intent addressIntent = new Intent(this, AddressManagerActivity.class);
            addressIntent.putExtra("bundle_contact_num", number);
            startActivity(addressIntent);
            break;
        case R.id.back:
            finish();
            break;
        case R.id.update:
            // The observer is registered before the edit screen opens and watches the contacts URI
            // and its descendants, so a save there triggers getMemberFromDB on this page.
            getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, true, mUpdateObserver);
            Intent mIntentUpdate = new Intent(this, AddMemberActivity.class);
            mIntentUpdate.putExtra("bundle_contact_num", number);
            mIntentUpdate.putExtra("update", true);
            mIntentUpdate.putExtra("update_tag", 1);
            startActivity(mIntentUpdate);
            break;
        }
    }

    /**
     * Requests the balances for this number. On return code 0, getIsGold of 1 selects the regular
     * integral labels and any other value the service integral labels. Both balances are then
     * shown and, if a stored record exists, written into it with updateContact so later loads from
     * the database show them. Any other return code passes the response code to
     * onNetErrorResponse.
     */
    private void getMemberIntegral() {
        final NetRequestControl control = new NetRequestControl();
        control.coinUser(MemberDetailActivity.this,number,new ApiResultListener<ApiCoinUser.UserCoinResponse>() {
            @Override
            public void onResult(ApiCoinUser.UserCoinResponse response, boolean isFinished) {
                switch (response.getRetCode()) {
                case 0:
                    if (response.getIsGold() == 1) {
                        mTextDescValidIntegral.setText(R.string.desc_valid_integral);
                        mTextDescTotalIntegral.setText(R.string.desc_total_integral);
                    } else {
                        mTextDescValidIntegral.setText(R.string.desc_valid_service_integral);
                        mTextDescTotalIntegral.setText(R.string.desc_total_service_integral);
                    }
                    mTextValidIntegral.setText(""+response.getValidGold());
                    mTextTotalIntegral.setText(""+response.getHistoryGold());
                    if (contactEntity != null) {
                        contactEntity.setOn_integral(response.getValidGold());
                        contactEntity.setIntegral(response.getHistoryGold());
                        Log.i(TAG, "insert member integral");
                        ApiContactDb contactDb = new ApiContactDb(MemberDetailActivity.this);
                        contactDb.updateContact(contactEntity, id,false);
                    }
                    break;
                default:
                    onNetErrorResponse(response.getResponseCode());
                    break;
                }
            }
        });
    }
    /**
     * The Handler is created on the thread that builds the activity, so onChange is delivered
     * there and may touch views. Changes reported as self changes are ignored.
     */
    private ContentObserver mUpdateObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
            if (!selfChange) {
                getMemberFromDB();
            }
        }
    };
    /**
     * Intent extra keys shared with other screens.
     */
    public static final String SINGLE_INTERACT = "single_interact";
    public static final String UPDATE_RETURN_MEMBER = "update_back_member";
    /**
     * Removes the observer the update action registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mUpdateObserver);
    }


    /**
     * Uses the default avatar while loading, for an empty URI and on failure, caches in memory and
     * on disk, and draws through the given rounded displayer.
     */
    private DisplayImageOptions getImageOptions(RoundedBitmapDisplayer displayer) {
        DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_member_detail_avatar)
                .showImageForEmptyUri(R.drawable.ic_default_member_detail_avatar)
                .showImageOnFail(R.drawable.ic_default_member_detail_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(displayer)
                .build();
        return mOptionsPortrait;
    }
}
