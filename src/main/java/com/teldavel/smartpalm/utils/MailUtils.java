package com.teldavel.smartpalm.utils;

import android.text.TextUtils;

import java.net.URI;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 发送带附件的邮件(SMTP)。服务器地址(Server)设置后，邮件发往该地址的主机和端口。
 */
public class MailUtils {

	private static final String SMTP_HOST = "smtp.mail.example";
	private static final int SMTP_PORT = 25;
	private static final String MAIL_FROM = "smartpalm@mail.example";
	private static final String MAIL_TO = "smartpalm-log@mail.example";
	private static final String TIMEOUT = "30000";

	public static boolean sendEmail(String subject, String text, String[] paths) {
		String host = SMTP_HOST;
		int port = SMTP_PORT;
		String address = Server.getInstance().getmAddress();
		try {
			if (!TextUtils.isEmpty(address)) {
				URI server = Server.getInstance().getServerURI();
				host = server.getHost();
				if (server.getPort() != -1) {
					port = server.getPort();
				}
			}
			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", String.valueOf(port));
			props.put("mail.smtp.connectiontimeout", TIMEOUT);
			props.put("mail.smtp.timeout", TIMEOUT);
			Session session = Session.getInstance(props);

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(MAIL_FROM));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(MAIL_TO));
			message.setSubject(subject, "UTF-8");

			Multipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(text, "UTF-8");
			multipart.addBodyPart(textPart);
			for (String path : paths) {
				MimeBodyPart filePart = new MimeBodyPart();
				filePart.attachFile(path);
				multipart.addBodyPart(filePart);
			}
			message.setContent(multipart);
			Transport.send(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
