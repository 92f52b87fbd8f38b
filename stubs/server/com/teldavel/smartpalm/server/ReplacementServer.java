package com.teldavel.smartpalm.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's back-end servers (the main app server, the WeChat/group-chat server, the
 * coins web service, the WebDAV file server and the SMTP server MailUtils sends to). One socket on
 * 127.0.0.1 serves both protocols: a client that speaks first is HTTP, one that waits for a
 * greeting is SMTP. The state and the routes live in {@link Backend}, seeded from seed.json.
 *
 * Start: {@code ReplacementServer.start(0)} in process (free port), or its main method
 * ({@code [port]}, default 8080) from the command line.
 */
public class ReplacementServer {

	private static final int SNIFF_MILLIS = 300;

	private final ServerSocket socket;
	private final Backend backend;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "replacement-server");
		t.setDaemon(true);
		return t;
	});

	private ReplacementServer(int port) throws IOException {
		backend = new Backend();
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		pool.execute(this::acceptLoop);
	}

	/** Starts a server with fresh state from the seed; port 0 picks a free port. */
	public static ReplacementServer start(int port) throws IOException {
		return new ReplacementServer(port);
	}

	/** The value for utils.Server: scheme, host and port of this server. */
	public String getAddress() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public Backend backend() {
		return backend;
	}

	public void stop() throws IOException {
		socket.close();
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("replacement server listening on " + server.getAddress());
		System.out.println("set utils.Server (debug screen) to this address");
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				pool.execute(() -> serve(client));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			s.setSoTimeout(SNIFF_MILLIS);
			in.mark(1);
			boolean http;
			try {
				http = in.read() != -1;
				in.reset();
			} catch (SocketTimeoutException e) {
				http = false;
			}
			s.setSoTimeout(30000);
			if (http) {
				http(in, out);
			} else {
				smtp(in, out);
			}
		} catch (IOException e) {
			// client went away
		}
	}

	private void http(InputStream in, OutputStream out) throws IOException {
		String[] requestLine = readLine(in).split(" ");
		Map<String, String> headers = new HashMap<>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
		for (int n = 0; n < body.length; ) {
			int r = in.read(body, n, body.length - n);
			if (r < 0) {
				throw new IOException("short body");
			}
			n += r;
		}
		String target = requestLine[1];
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> query = new HashMap<>();
		if (q >= 0) {
			for (String pair : target.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		Backend.Reply reply = backend.dispatch(requestLine[0], path, query, headers, body,
				"http://" + headers.getOrDefault("host", "127.0.0.1:" + socket.getLocalPort()));
		String head = "HTTP/1.1 " + reply.status + " " + (reply.status < 400 ? "OK" : "Error") + "\r\n"
				+ "Content-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(reply.body);
		out.flush();
	}

	private void smtp(InputStream in, OutputStream out) throws IOException {
		send(out, "220 127.0.0.1 replacement ESMTP");
		String from = null;
		List<String> to = new ArrayList<>();
		for (String line = readLine(in); line != null; line = readLine(in)) {
			String cmd = line.toUpperCase();
			if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) {
				send(out, "250 127.0.0.1");
			} else if (cmd.startsWith("MAIL FROM:")) {
				from = line.substring(10).trim();
				to.clear();
				send(out, "250 OK");
			} else if (cmd.startsWith("RCPT TO:")) {
				to.add(line.substring(8).trim());
				send(out, "250 OK");
			} else if (cmd.equals("DATA")) {
				send(out, "354 end with <CRLF>.<CRLF>");
				StringBuilder data = new StringBuilder();
				for (String l = readLine(in); !l.equals("."); l = readLine(in)) {
					data.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
				}
				backend.receiveMail(from, to, data.toString());
				send(out, "250 OK queued");
			} else if (cmd.equals("QUIT")) {
				send(out, "221 bye");
				return;
			} else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
				send(out, "250 OK");
			} else {
				send(out, "502 not implemented");
			}
		}
	}

	private static void send(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** One CRLF (or LF) terminated line; throws at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				throw new IOException("end of stream");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
