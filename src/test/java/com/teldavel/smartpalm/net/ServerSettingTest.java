package com.teldavel.smartpalm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.DevelopDebugActivity;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.server.ReplacementServer;
import com.teldavel.smartpalm.utils.MailUtils;
import com.teldavel.smartpalm.utils.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/** The server setting (utils.Server) points HTTP and mail at the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start(0);
	}

	@After
	public void stopServer() throws Exception {
		Server.getInstance().setmAddress(null);
		server.stop();
	}

	@Test
	public void debugScreenSetsTheAddressRequestsGoTo() {
		DevelopDebugActivity activity = Robolectric.buildActivity(DevelopDebugActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_server_address)).setText(" " + server.getAddress() + " ");
		activity.findViewById(R.id.btn_update).performClick();

		assertEquals(server.getAddress(), Server.getInstance().getmAddress());
		assertTrue(activity.isFinishing());
		ApiLogin.LoginResponse response = new ApiLogin(context, "10001", "123456").getHttpResponse();
		assertEquals(0, response.getRetCode());
		assertEquals(1001, response.getUser().getPersonId());
	}

	@Test
	public void mailWithAttachmentReachesTheAddress() throws Exception {
		Server.getInstance().setmAddress(server.getAddress());
		File log = tmp.newFile("logcat.txt");
		Files.write(log.toPath(), "E/SmartPalm: boom".getBytes(StandardCharsets.UTF_8));

		assertTrue(MailUtils.sendEmail("10001 数据库和日志", "appVersion = 1.0", new String[] { log.getPath() }));

		List<JsonObject> mails = server.backend().mails();
		assertEquals(1, mails.size());
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(mails.get(0).get("data").getAsString().getBytes(StandardCharsets.UTF_8)));
		assertEquals("10001 数据库和日志", mail.getSubject());
		Multipart parts = (Multipart) mail.getContent();
		assertEquals("appVersion = 1.0", parts.getBodyPart(0).getContent());
		assertEquals("logcat.txt", parts.getBodyPart(1).getFileName());
	}
}
