/*
 * Renders one conversation as message bubbles taken from a caller-owned list that the adapter
 * holds by reference. Rows come in two view types chosen by chat_type: incoming messages use a
 * left layout, and outgoing messages use a right layout that also has send-state views. Each bind
 * clears the row's content container and inflates a text, image or voice bubble into it. Voice
 * rows share one SoundPlayer and one running-animation field, so starting playback on a row stops
 * the animation of the row played before. A timestamp appears only when a message comes more than
 * five minutes after the previous one, and closeSession stops playback.
 */
package com.teldavel.smartpalm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.renvetra.soundrecorder.SoundPlayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.ImageViewActivity;
import com.teldavel.smartpalm.activitys.MessageMenuActivity1;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXChatEntity;

import java.math.BigDecimal;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<WXChatEntity> mChatEntitys;
    private AnimationDrawable mPlayerAnimation;
    private DisplayImageOptions mMsgImgOptions, mAvatarOptions;
    private SoundPlayer mSoundPlayer;
    private String mWeixinAvatar;
    private String mDietitianAvatar;
    private Animation mAnimation;
    private int mScreenWidth;
    private static final String TAG = ChatMessageAdapter.class.getSimpleName();
    private OnMessageListener mOnMsgListener;

    public ChatMessageAdapter(Context context, List<WXChatEntity> chatEntitys, String chatNum) {
        this.mChatEntitys = chatEntitys;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // One Animation instance, started on the loading spinner of every outgoing row that is
        // still sending.
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.roraterepeat);
        // Message thumbnails decode as RGB_565, two bytes per pixel with no alpha, and scale to
        // the exact target size.
        mMsgImgOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.wechart_default_pic_land)
                .showImageOnFail(R.drawable.wechart_default_pic_land)
                .showStubImage(R.drawable.wechart_default_pic_land).cacheOnDisc(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
                .build();
        mAvatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_member_photo_default)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_member_photo_default)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_member_photo_default) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(Color.WHITE, 0, Color.WHITE))// 是否设置为圆角，弧度为多少
                .build();// 构建完成
        mSoundPlayer = new SoundPlayer();
        // Cached once; setVoiceViewWidth scales voice bubbles against it.
        mScreenWidth = Utils.getScreenWidth(context);
        // Avatars are resolved once here. The dietitian avatar for outgoing rows comes through the
        // login id stored in preferences, empty by default, and the contact avatar for incoming
        // rows comes through chatNum. Later changes are not picked up until a new adapter is made.
        String loginId = SharedPreferencesUtils.getStringPreference(mContext,
                "login_id", "");
        mDietitianAvatar = new ApiDietitianDb(mContext).getDietitian(loginId).getAvatar();
        mWeixinAvatar = new ApiContactDb(context).getAvatarUrl(chatNum);
    }
    
    public void setOnMessageListener(OnMessageListener msgListener) {
        mOnMsgListener = msgListener;
    }

    public int getCount() {
        return mChatEntitys.size();
    }

    public Object getItem(int position) {
        return mChatEntitys.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        WXChatEntity chatEntity = mChatEntitys.get(position);
        // Only chat_type 0 is incoming; any other value, not only 1, gets the outgoing layout.
        return (chatEntity.getChat_type() == 0) ? IMsgViewType.IMVT_COM_MSG
                : IMsgViewType.IMVT_TO_MSG;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns. The list recycles a row only into the
        // same type, which lets getView trust that a reused holder belongs to the layout it needs.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (getItemViewType(position) == IMsgViewType.IMVT_COM_MSG) {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_right, null);
                // Only the right layout has send-state views, so these stay null in incoming
                // holders and are touched only in the outgoing branch further down.
                viewHolder.sendState = (FrameLayout) convertView.findViewById(R.id.layout_send_state);
                viewHolder.sendFailure = (ImageView) convertView.findViewById(R.id.send_failure);
                viewHolder.sendLoading = (ImageView) convertView.findViewById(R.id.send_loading);
            }
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.tvUserHeader = (ImageView) convertView.findViewById(R.id.iv_userhead);
            viewHolder.content = (LinearLayout) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final WXChatEntity chatEntity = mChatEntitys.get(position);
        // Content is rebuilt on every bind; without clearing, a recycled row would keep the
        // bubbles of the message it showed before.
        viewHolder.content.removeAllViews();
        // A recycled row may still carry the voice playback listener
        viewHolder.content.setOnClickListener(null);
        if ("text".equals(chatEntity.getChat_content_type())) {
            TextView textContent = (TextView) mInflater.inflate(R.layout.msgview_text, null);
            // The bubble background tests chat_type against IMVT_TO_MSG, so only the value 1 gets
            // the outgoing bubble.
            if (chatEntity.getChat_type() == IMsgViewType.IMVT_TO_MSG) {
                textContent.setBackgroundResource(R.drawable.chat_to_bg_normal);
            } else {
                textContent.setBackgroundResource(R.drawable.chat_from_bg_normal);
            }
            textContent.setText(chatEntity.getChat_content());
            viewHolder.content.addView(textContent);
        } else if ("image".equals(chatEntity.getChat_content_type())) {
            View picView = mInflater.inflate(R.layout.msgview_img, null);
            if (chatEntity.getChat_type() == IMsgViewType.IMVT_TO_MSG) {
                picView.setBackgroundResource(R.drawable.chat_to_bg_normal);
            } else {
                picView.setBackgroundResource(R.drawable.chat_from_bg_normal);
            }
            ImageView imgView = (ImageView) picView.findViewById(R.id.img_content);
            // The list shows the thumbnail, while a tap opens ImageViewActivity with the chat
            // content under the extra imgUrl.
            ImageLoader.getInstance().displayImage(chatEntity.getThumnail(), imgView, mMsgImgOptions);
            viewHolder.content.addView(picView);
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageViewActivity.class);
                    intent.putExtra("imgUrl", chatEntity.getChat_content());
                    mContext.startActivity(intent);
                }
            });
        } else {
            View voiceView = mInflater.inflate(R.layout.msgview_voice, null);
            final LinearLayout voiceBg = (LinearLayout) voiceView.findViewById(R.id.voice_bg);
            TextView duraionView = (TextView) voiceView.findViewById(R.id.voice_duraion);
            final ImageView voiceImg = (ImageView) voiceView.findViewById(R.id.voice_content);
            // Starts on a fixed drawable; the animation is swapped in only when the row is tapped.
            voiceImg.setBackgroundResource(R.drawable.bottle_receiver_voice_node_playing003);
            viewHolder.content.addView(voiceView);
            // Milliseconds become whole seconds. Under one second the value rounds up, so 300 ms
            // gives 1 and 0 ms gives 0. From one second on it rounds half up, so 2500 ms gives 3
            // and 2400 ms gives 2. Going through String.valueOf rounds the float's printed
            // decimal.
            float duration = chatEntity.getDuration() / 1000.0f;
            int duration1 = 0;
            if (duration < 1) {
                duration1 = (int) Math.ceil(duration);
            } else {
                duration1 = new BigDecimal(String.valueOf(duration)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            setVoiceViewWidth(voiceBg, duration1);
            // For 3 seconds the label reads a space, then 3, then two single quotes.
            duraionView.setText(new StringBuilder(" ").append(duration1).append("''").toString());
            // Set on the content container rather than the inflated voice view, so a tap anywhere
            // in the bubble area starts playback.
            viewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops whichever row's animation is running before this one starts, parking
                    // it on frame index 2.
                    if (mPlayerAnimation != null) {
                        mPlayerAnimation.selectDrawable(2);
                        mPlayerAnimation.stop();
                        mPlayerAnimation = null;
                    }
                    // renvetra_player must be an animation-list, or the cast on the next line fails.
                    voiceImg.setBackgroundResource(R.anim.renvetra_player);
                    mPlayerAnimation = (AnimationDrawable) voiceImg.getBackground();
                    mPlayerAnimation.start();
                    // The completion callback works on the shared field, not on this row's
                    // drawable, so it stops whatever animation is current when playback ends.
                    mSoundPlayer.startPlayBack(chatEntity.getChat_local_content(), new SoundPlayer.OnPlayCompletionListener() {
                        @Override
                        public void onPlayCompletion() {
                            mPlayerAnimation.selectDrawable(2);
                            mPlayerAnimation.stop();
                            mPlayerAnimation = null;
                        }
                    });
                }
            });
        }

        // Send state for outgoing rows: success hides the frame but keeps its space, sending shows
        // the spinning loader, and any other status shows the failure icon.
        if (getItemViewType(position) == IMsgViewType.IMVT_TO_MSG) {
            if (chatEntity.getChat_status() == ChatStatus.SUCESS.value()) {
                viewHolder.sendState.setVisibility(View.INVISIBLE);
                // Cleared because a recycled row may still be spinning from a message that was
                // sending.
                viewHolder.sendLoading.clearAnimation();
                viewHolder.sendLoading.setVisibility(View.GONE);
                viewHolder.sendFailure.setVisibility(View.GONE);
            } else if (chatEntity.getChat_status() == ChatStatus.SENDING.value()) {
                viewHolder.sendState.setVisibility(View.VISIBLE);
                viewHolder.sendLoading.setVisibility(View.VISIBLE);
                viewHolder.sendLoading.startAnimation(mAnimation);
                viewHolder.sendFailure.setVisibility(View.GONE);
            } else {
                viewHolder.sendState.setVisibility(View.VISIBLE);
                viewHolder.sendLoading.clearAnimation();
                viewHolder.sendLoading.setVisibility(View.GONE);
                viewHolder.sendFailure.setVisibility(View.VISIBLE);
                // Tapping the failure icon opens MessageMenuActivity1 with the message id under
                // msg_id and request code 3. The cast requires the adapter's context to be an
                // Activity, so the result comes back to that activity.
                viewHolder.sendFailure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(mContext, MessageMenuActivity1.class);
                        intent.putExtra("msg_id", chatEntity.getId());
                        activity.startActivityForResult(intent, 3);
                    }
                });
            }
            ImageLoader.getInstance().displayImage(mDietitianAvatar, viewHolder.tvUserHeader, mAvatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(mWeixinAvatar, viewHolder.tvUserHeader, mAvatarOptions);
        }
        // The first row compares against 0, so with any date later than five minutes past the
        // epoch it always shows its time.
        long lastChatDate = position == 0 ? 0 : mChatEntitys.get(position - 1).getChat_date();
        if (intervalTimeOverFiveMin(lastChatDate, chatEntity.getChat_date())) {
            viewHolder.tvSendTime.setText(TimeUtils.formatDateTime(chatEntity.getChat_date(), true));
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Strictly more than 300000 ms: with the previous message at 10:00:00, one at 10:05:00 hides
     * the time and one at 10:05:01 shows it.
     */
    public boolean intervalTimeOverFiveMin(long lastTime, long currTime) {
        return (currTime - lastTime) > (5 * 60 * 1000);
    }

    /**
     * Width is 80 plus the screen width times seconds over 60, then capped. On a 1080-wide screen,
     * 15 s gives 80 + 270 = 350, while 60 s gives 1160, which exceeds 1080 and is set to 1000.
     */
    private void setVoiceViewWidth(LinearLayout voiceView, int duration) {
        float percent = (duration / 60f);
        int totalWidth = (int) (mScreenWidth * percent);
        int width = (80 + totalWidth);
        if (width > mScreenWidth) {
            width = mScreenWidth - 80;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        voiceView.setLayoutParams(params);
    }

    /**
     * Stops the shared player; the animation of the last tapped row is not reset here.
     */
    public void closeSession() {
        if (mSoundPlayer != null) {
            mSoundPlayer.stopPlayback();
        }
    }

    /**
     * These values also serve as chat_type codes in getView.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    static class ViewHolder {
        public ImageView tvUserHeader;
        public LinearLayout content;
        public TextView tvSendTime;
        public ImageView sendLoading;
        public ImageView sendFailure;
        public FrameLayout sendState;
    }
    
    public interface OnMessageListener {
        void delete(WXChatEntity chatEntity);

        void send(WXChatEntity chatEntity);
    }
}
