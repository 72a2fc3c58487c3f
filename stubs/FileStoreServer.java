// Stand-in for the SeaweedFS-style file store behind the settings uploadServer and fileServer
// (the master's /submit and the volume server's GET /<fid>), which can't be had here; written from
// its callers (FileController.sendWeedfs/download/getDeputyPhoto, FileUtils.sendWeedfs).
//
//   java stubs/FileStoreServer.java <port> <dir>     (port 0 takes a free port; the port is printed)
//
// POST (any path), multipart: stores the part "file" as <dir>/<fid> and answers {"fid":"<fid>","size":n}.
// GET /<fid>: the stored bytes, or 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileStoreServer {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern FILE_PART = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"file\"");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static Path dir;

	public static void main(String[] args) throws IOException {
		dir = Files.createDirectories(Paths.get(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", FileStoreServer::handle);
		server.start();
		System.out.println("FileStoreServer listening on " + server.getAddress().getPort());
		System.out.flush();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] content = filePart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
				if (content == null) {
					reply(ex, 400, "{\"error\":\"no part named file\"}".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String fid;
				do {
					fid = "1," + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
				} while (Files.exists(dir.resolve(fid)));
				Files.write(dir.resolve(fid), content);
				reply(ex, 201, ("{\"fid\":\"" + fid + "\",\"size\":" + content.length + "}").getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(ex.getRequestMethod())) {
				String fid = ex.getRequestURI().getPath().substring(1);
				Path file = dir.resolve(fid);
				if (fid.isEmpty() || fid.contains("/") || fid.contains("..") || !Files.isRegularFile(file)) {
					reply(ex, 404, new byte[0]);
					return;
				}
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				reply(ex, 200, Files.readAllBytes(file));
			} else {
				reply(ex, 405, new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	/** The body of the multipart part named "file", or null. */
	static byte[] filePart(String contentType, byte[] body) {
		Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
		if (!m.find())
			return null;
		String delimiter = "--" + m.group(1);
		// ISO-8859-1 maps each byte to one char, so string positions are byte positions
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			int headEnd = text.indexOf("\r\n\r\n", start);
			if (text.startsWith("--", start) || headEnd < 0)
				return null;
			int next = text.indexOf("\r\n" + delimiter, headEnd);
			if (next < 0)
				return null;
			if (FILE_PART.matcher(text.substring(start, headEnd)).find())
				return Arrays.copyOfRange(body, headEnd + 4, next);
			pos = next + 2;
		}
		return null;
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
