/*
 * Opens ChatMessageActivity for one follower. It drives sending text and pictures, resending and
 * deleting failed messages, and opening a received image and voice clip. A sent message appears at
 * once as SENDING and is delivered in the background. The test waits for the wechat_status column
 * of its stored row to reach SUCESS or FAIL, then reads what the server got from its weixinOutbox
 * table. Failures come from pointing the Server singleton at an unreachable port, and the real
 * address is restored before resending.
 */
package com.teldavel.smartpalm.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvetra.pull.lib.PullToRefreshListView;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.ChatMessageActivity;
import com.teldavel.smartpalm.activitys.ImageViewActivity;
import com.teldavel.smartpalm.activitys.SelectPicActivity;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper.WeChatColumns;
import com.teldavel.smartpalm.utils.Server;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXChatEntity;
import com.teldavel.smartpalm.weixin.entity.WXMessage;
import com.teldavel.smartpalm.weixin.model.ApiWeixinMsgDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** A conversation with one WeChat follower (ChatMessageActivity). */
public class FollowerChatJobTest extends WeChatTestBase {
	private ChatMessageActivity chat;
	private ListView list;

	private void open() {
		Intent intent = new Intent(context, ChatMessageActivity.class).putExtra("chat_openid", "oWX0000001")
				.putExtra("chat_number", "13800000001").putExtra("chat_name", "小宝妈妈");
		chat = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
		// The adapter sits on the ListView inside the pull-to-refresh wrapper, so items and rows
		// are read from this inner view.
		list = ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
	}

	/**
	 * Sets the input text and taps send.
	 */
	private void type(String text) {
		((EditText) chat.findViewById(R.id.et_msg)).setText(text);
		chat.findViewById(R.id.send_msg).performClick();
	}

	private WXChatEntity shown(int position) {
		return (WXChatEntity) list.getAdapter().getItem(position);
	}

	/**
	 * Returns -1 when the row no longer exists, which the delete check relies on.
	 */
	private int storedStatus(long id) {
		Cursor c = context.getContentResolver().query(WeChatColumns.CONTENT_URI, null, "_id=?", new String[] { String.valueOf(id) }, null);
		int status = c.moveToFirst() ? c.getInt(c.getColumnIndex("wechat_status")) : -1;
		c.close();
		return status;
	}

	@Test
	public void sendsTextAndReceivesTheFollowersMessages() throws Exception {
		open();
		type("每次冲调用温水");
		// The new message is item 0 and shows SENDING before the server replies.
		assertEquals(ChatStatus.SENDING.value(), shown(0).getChat_status());
		waitUntil(() -> storedStatus(shown(0).getId()) == ChatStatus.SUCESS.value());
		JsonObject sent = table("weixinOutbox").get(0).getAsJsonObject();
		assertEquals("oWX0000001", sent.get("touser").getAsString());
		// The server receives the text with a signature line appended after a newline.
		assertEquals("每次冲调用温水\n---顾问:王营养", sent.getAsJsonObject("text").get("content").getAsString());

		PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.list);
		// Pulling up loads the follower's stored messages from the server, and the refresh
		// indicator must stop once they arrive.
		chat.onPullUpToRefresh(pull);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("你好，请问奶粉怎么冲调？", shown(1).getChat_content());
		assertEquals("宝宝最近有点便秘。", shown(2).getChat_content());
		assertEquals(0, shown(2).getChat_type());
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void sendsAPictureThroughPreviewCompressAndUpload() throws Exception {
		open();
		// Picking a picture goes through SelectPicActivity. The test writes a real 64×48 JPEG to
		// the cache and returns its file URI as uploadPicTemp.
		chat.findViewById(R.id.add_pic).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
		File photo = new File(context.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("uploadPicTemp", Uri.fromFile(photo).toString()));

		IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
		// The preview is started with browser set to false. Its OK compresses the file in the
		// background, finishes, and returns the copy's URI as compresspic.
		assertFalse(preview.intent.getBooleanExtra("browser", true));
		final ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, preview.intent).setup().get();
		image.findViewById(R.id.ok).performClick();
		waitUntil(image::isFinishing);
		String compressed = shadowOf(image).getResultIntent().getStringExtra("compresspic");
		assertTrue(new File(Uri.parse(compressed).getPath()).exists());
		shadowOf(chat).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(image).getResultIntent());

		// The picture shows as an image message at item 0 straight away.
		assertEquals("image", shown(0).getChat_content_type());
		waitUntil(() -> storedStatus(shown(0).getId()) == ChatStatus.SUCESS.value());
		JsonObject sent = table("weixinOutbox").get(0).getAsJsonObject();
		String mediaId = sent.getAsJsonObject("image").get("media_id").getAsString();
		// The media_id sent out is a URL whose path names the uploaded file on the test server,
		// and that file holds data.
		assertTrue(server.backend().file(Uri.parse(mediaId).getPath()).length > 0);
		// The compressed temporary copy is deleted once the upload has succeeded.
		assertFalse(new File(Uri.parse(compressed).getPath()).exists());
	}

	@Test
	public void resendsOneFailedMessageAndDeletesAnother() throws Exception {
		// Pointing requests at port 1 of the local host makes both sends fail.
		Server.getInstance().setmAddress("http://127.0.0.1:1");
		open();
		type("第一条");
		type("第二条");
		waitUntil(() -> storedStatus(shown(0).getId()) == ChatStatus.FAIL.value() && storedStatus(shown(1).getId()) == ChatStatus.FAIL.value());
		Server.getInstance().setmAddress(server.getAddress());

		// The ids are taken before acting, because resending or deleting can change which item
		// sits at each position.
		final long first = shown(0).getId(), second = shown(1).getId();
		View failed = row(list, 0).findViewById(R.id.send_failure);
		assertEquals(View.VISIBLE, failed.getVisibility());
		failed.performClick();
		// The dialog entry is chosen by its text. Resend reuses the same stored row, which then
		// reaches SUCESS.
		choose(chat, "重发");
		waitUntil(() -> storedStatus(first) == ChatStatus.SUCESS.value());
		// The outbox holds only the resent first message, because the failed attempts never
		// reached the server.
		assertEquals("第一条\n---顾问:王营养", table("weixinOutbox").get(0).getAsJsonObject().getAsJsonObject("text").get("content").getAsString());

		row(list, 1).findViewById(R.id.send_failure).performClick();
		choose(chat, "删除");
		// Deleting removes the message from the list and its row from the database, and nothing
		// further reaches the server.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(-1, storedStatus(second));
		assertEquals(1, table("weixinOutbox").size());
	}

	@Test
	public void opensAReceivedPictureAndPlaysAReceivedVoiceMessage() throws Exception {
		// Both received messages point at files the test server serves, so the app can download
		// them.
		String picture = server.getAddress() + "/files/res/notice/1.html";
		List<WXMessage> received = new Gson().fromJson("[{fromUserName:'oWX0000001',memberName:'小宝妈妈',memberPhoneNum:'13800000001',msgType:'image',createTime:1,text:'"
				+ picture + "',thumnail:'" + picture + "'},{fromUserName:'oWX0000001',memberName:'小宝妈妈',memberPhoneNum:'13800000001',msgType:'voice',createTime:2,text:'"
				+ server.getAddress() + "/files/res/notice/2.html'}]", new TypeToken<List<WXMessage>>() {}.getType());
		new ApiWeixinMsgDb(context).addWexinFromMsgs(received);
		open();
		waitUntil(() -> list.getAdapter().getCount() == 2);

		((ViewGroup) row(list, 0).findViewById(R.id.content)).getChildAt(0).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(picture, view.getStringExtra("imgUrl"));
		ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
		// Opened for viewing, the image screen hides its title bar and finishes when the picture
		// is tapped.
		assertEquals(View.GONE, image.findViewById(R.id.title_bar).getVisibility());
		((ViewGroup) image.findViewById(R.id.layout_imageview)).getChildAt(0).performClick();
		assertTrue(image.isFinishing());

		// The voice clip was saved to a local file when the message was loaded.
		String voiceFile = shown(1).getChat_local_content();
		assertTrue(new File(voiceFile).exists());
		// ShadowMediaPlayer plays only files it has media info for. This one is given a 2000 ms
		// length and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceFile), new ShadowMediaPlayer.MediaInfo(2000, 0));
		View voice = row(list, 1);
		voice.findViewById(R.id.content).performClick();
		AnimationDrawable playing = (AnimationDrawable) voice.findViewById(R.id.voice_content).getBackground();
		assertTrue(playing.isRunning());
		// Advancing the main looper 3 seconds, past the 2-second clip, lets playback complete and
		// the animation stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(playing.isRunning());
	}
}
