// Stand-in for the SMS gateway that SmsSendMeilianService posts to (setting smsUrl), which can't be
// had here. Written from that caller: it takes the GBK form post (apikey, username, password, mobile,
// content; mobile may list several numbers joined by commas), keeps every message in a file and
// answers "success:<message id>", or "error:<reason>" when a field is missing.
// GET answers every message kept so far, one per line: id, time, mobile, content (UTF-8).
//
// Start:  java stubs/SmsGatewayServer.java <port> [file]     (file: default sms-<port>.txt in the temp folder)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SmsGatewayServer {

	private static final Charset GBK = Charset.forName("GBK");

	private static Path store;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		store = args.length > 1 ? Paths.get(args[1]) : Paths.get(System.getProperty("java.io.tmpdir"), "sms-" + port + ".txt");
		if (!Files.exists(store)) {
			Files.createFile(store);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", SmsGatewayServer::handle);
		server.start();
		System.out.println("SMS gateway stand-in on http://127.0.0.1:" + port + "/sms, messages in " + store.toAbsolutePath());
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String reply;
		Charset charset = GBK;
		if ("GET".equals(ex.getRequestMethod())) {
			reply = new String(Files.readAllBytes(store), StandardCharsets.UTF_8);
			charset = StandardCharsets.UTF_8;
		} else {
			Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			String missing = null;
			for (String name : new String[] { "apikey", "username", "password", "mobile", "content" }) {
				if (form.get(name) == null || form.get(name).isEmpty()) {
					missing = name;
					break;
				}
			}
			if (missing != null) {
				reply = "error:missing " + missing;
			} else {
				int id = Files.readAllLines(store, StandardCharsets.UTF_8).size() + 1;
				String line = id + "\t" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t"
						+ form.get("mobile") + "\t" + form.get("content").replace('\n', ' ') + "\n";
				Files.write(store, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
				reply = "success:" + id;
			}
		}
		byte[] body = reply.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "text/plain;charset=" + charset.name());
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Decodes an application/x-www-form-urlencoded body whose values are GBK bytes. */
	private static Map<String, String> parse(String body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "GBK"), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
			}
		}
		return form;
	}
}
