/*
 * Runs the file endpoints end to end through MockMvc against a file store server started as a
 * separate Java process, whose port is read from the first line it prints. The store URLs and a
 * temporary backup folder are fed into the application settings before the Spring contexts start.
 * upload() builds a real multipart body, json() parses a reply and bytes() fetches a download. The
 * tests check that repeated content is stored once (by MD5, through fileService.check), the backup
 * copies on disk, videos kept under the backup folder, APK packages tied to OS rows, and the
 * public download pages. The process and folders are static, so every test in the class shares
 * them.
 */
package net.pelvonia.oa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.service.FileService;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.hamcrest.CoreMatchers;
import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Uploads, downloads, app packages and the public download page, against the file store stand-in.
 * The hierarchy is declared again so that this class's @DynamicPropertySource reaches both contexts.
 */
@ContextHierarchy({ @ContextConfiguration(locations = "classpath:applicationContext.xml", inheritLocations = false),
		@ContextConfiguration(locations = "classpath:spring-mvc.xml", inheritLocations = false) })
public class FilesTest extends WebTestBase {

	// Server process shared by all tests of the class; it is created at most once because the null
	// check below guards its start.
	private static Process store;
	// Base URL ending in a slash: the upload endpoint is this plus "submit", and a stored file's
	// URL is this plus its fid, as the first test checks.
	private static String storeUrl;
	// Given to the application as filebackuppath; tests read uploaded copies from a yyyyMM
	// subfolder and videos from its video subfolder.
	private static Path backupDir;

	@Resource
	private FileService fileService;

	/** Starts stubs/FileStoreServer.java on a free port once, and points the settings at it. */
	@DynamicPropertySource
	static void fileStore(DynamicPropertyRegistry registry) throws Exception {
		// The method can run once for each context in the hierarchy, so this check keeps a single
		// server process and a single pair of temporary folders.
		if (store == null) {
			backupDir = Files.createTempDirectory("oa-backup");
			// Runs the server source file with the current JDK's java launcher, passing port "0"
			// and a new store folder; merging stderr makes its first line readable from one
			// stream.
			store = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FileStoreServer.java", "0",
					Files.createTempDirectory("oa-store").toString()).redirectErrorStream(true).start();
			String line = new BufferedReader(new InputStreamReader(store.getInputStream())).readLine();
			storeUrl = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/";
		}
		// Suppliers read the static fields when asked, so both contexts see the same values.
		registry.add("uploadServer", () -> storeUrl + "submit");
		registry.add("fileServer", () -> storeUrl);
		registry.add("filebackuppath", backupDir::toString);
	}

	@AfterClass
	public static void stopStore() {
		store.destroy();
	}

	private static final ObjectMapper JSON = new ObjectMapper();

	// An unseeded Random gives fresh content, and so a fresh MD5, on each call, which keeps the
	// deduplication checks of one test from matching files uploaded by another.
	static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		new Random().nextBytes(b);
		return b;
	}

	/** A browser-like multipart POST of one file part plus text fields (name, value, ...). */
	static MockHttpServletRequestBuilder upload(String url, String part, String fileName, byte[] bytes, String... fields)
			throws Exception {
		// RFC6532 mode with UTF-8 puts non-ASCII file names, such as the Chinese name in the first
		// test, into the part header as raw UTF-8.
		MultipartEntityBuilder b = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532)
				.setCharset(StandardCharsets.UTF_8).addBinaryBody(part, bytes, ContentType.DEFAULT_BINARY, fileName);
		// Fields are read as name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < fields.length; i += 2)
			b.addTextBody(fields[i], fields[i + 1], ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
		HttpEntity entity = b.build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		// The entity's Content-Type carries the generated boundary; without it the server could
		// not split the serialized parts.
		return post(url).contentType(entity.getContentType().getValue()).content(out.toByteArray());
	}

	// Attaches the session and parses the body whatever the status, so error replies can be
	// inspected too.
	JsonNode json(MockHttpServletRequestBuilder request, MockHttpSession session) throws Exception {
		return JSON.readTree(mvc.perform(request.session(session)).andReturn().getResponse().getContentAsString());
	}

	// A null session sends the request anonymously, which the public download checks rely on; any
	// status but 200 fails the test.
	byte[] bytes(String url, MockHttpSession session) throws Exception {
		MockHttpServletRequestBuilder request = get(url);
		if (session != null)
			request.session(session);
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
	}

	@Test
	public void fileUploadedToTheStoreComesBackAndIsStoredOnce() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/file").session(session)).andExpect(view().name("/fileupload/upload-test"));
		byte[] data = randomBytes(5000);
		// The extension is upper case in the name but comes back lower case in fileExt, while the
		// backup copy below keeps ".PDF".
		JsonNode first = json(upload("/file/upload", "file", "报告 一.PDF", data), session).get(0);
		String fid = first.get("id").asText();
		assertEquals("pdf", first.get("fileExt").asText());
		// Type "1" marks an ordinary file; videos come back with "2" in the video test.
		assertEquals("1", first.get("type").asText());
		assertEquals(storeUrl + fid, first.get("fileUrl").asText());
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		// The backup copy is named by fid and original extension, inside a folder for the current
		// year and month.
		assertArrayEquals(data, Files.readAllBytes(backupDir.resolve(month).resolve(fid + ".PDF")));
		// the same content again is not sent to the store: the stored row comes back
		assertEquals(fid, json(upload("/file/upload", "other", "copy.pdf", data), session).get(0).get("id").asText());
		// The MD5 of the content with type "1" finds exactly one row.
		assertEquals(1, fileService.check(DigestUtils.md5Hex(data), "1").size());

		// No session is passed, so the download works without a login.
		assertArrayEquals(data, bytes("/file/download/" + fid, null));
		// Without a Firefox User-Agent, the file name is percent-encoded as UTF-8 with the space
		// written as "+".
		mvc.perform(get("/file/download/" + fid)).andExpect(header().string("Content-Disposition",
				"attachment; filename=\"%E6%8A%A5%E5%91%8A+%E4%B8%80.PDF\""));
		// With a Firefox User-Agent, the name is sent as a Base64 UTF-8 encoded word instead.
		mvc.perform(get("/file/download/" + fid).header("User-Agent", "Mozilla/5.0 Firefox/120.0")).andExpect(header()
				.string("Content-Disposition", "attachment; filename=\"=?UTF-8?B?5oql5ZGKIOS4gC5QREY=?=\""));
		assertArrayEquals(data, bytes("/file/getDeputyPhoto/" + fid, session));
		// An unknown fid answers a text body, not an error status.
		mvc.perform(get("/file/download/no-such-fid")).andExpect(content().string("找不到文件"));
		// Without a session, the upload page redirects to the login page.
		mvc.perform(get("/file")).andExpect(redirectedUrl("/auth/login"));
	}

	@Test
	public void missingFilesAnswerNotFound() throws Exception {
		MockHttpSession session = loginAdmin();
		// A row with no content in the store, so its reads must fail as if the fid did not exist.
		jdbc.update("insert into ba_file (id, file_name, file_ext, file_size, type, status) values ('gone-1', 'gone.png', 'png', 1234, '1', 1)");
		mvc.perform(get("/file/getDeputyPhoto/no-such-fid").session(session)).andExpect(status().isNotFound());
		mvc.perform(get("/file/getDeputyPhoto/gone-1").session(session)).andExpect(status().isNotFound());
		mvc.perform(get("/file/downloadVideo/no-such-fid").session(session)).andExpect(status().isNotFound());
		// The download endpoint answers the not-found text and sets no attachment header; the two
		// endpoints above answer 404 instead.
		mvc.perform(get("/file/download/gone-1")).andExpect(content().string("找不到文件"))
				.andExpect(header().doesNotExist("Content-Disposition"));
	}

	@Test
	public void pictureUploadAnswersErrorZeroForNewAndStoredFiles() throws Exception {
		MockHttpSession session = loginAdmin();
		byte[] data = randomBytes(800);
		// The same bytes are uploaded under two names; the second reply has to equal the first
		// exactly, fid and error code included.
		JsonNode fresh = json(upload("/file/uploadPic", "file", "a.png", data), session);
		JsonNode again = json(upload("/file/uploadPic", "file", "b.png", data), session);
		assertEquals(0, fresh.get("error").asInt());
		assertEquals(fresh, again);
		assertArrayEquals(data, bytes("/file/getDeputyPhoto/" + fresh.get("fid").asText(), session));
	}

	@Test
	public void videoIsKeptOnLocalDiskAndStreamedBack() throws Exception {
		MockHttpSession session = loginAdmin();
		byte[] data = randomBytes(7000);
		String md5 = DigestUtils.md5Hex(data);
		// The part is named "video" here, not "file".
		JsonNode video = json(upload("/file/videoUpload", "video", "clip.MP4", data), session).get(0);
		// A video's id is the MD5 of its content, not a generated fid.
		assertEquals(md5, video.get("id").asText());
		assertEquals("2", video.get("type").asText());
		// The copy is saved under the video folder with a lower-case ".mp4", although the name had
		// ".MP4".
		assertArrayEquals(data, Files.readAllBytes(backupDir.resolve("video").resolve(md5 + ".mp4")));
		// A second upload of the same content still answers a one-element array.
		assertEquals(1, json(upload("/file/videoUpload", "video", "clip.mp4", data), session).size());
		mvc.perform(get("/file/downloadVideo/" + md5).session(session))
				.andExpect(header().string("Content-Type", CoreMatchers.startsWith("video/mp4")));
		assertArrayEquals(data, bytes("/file/downloadVideo/" + md5, session));
	}

	@Test
	public void videoWhoseBackupCopyFailsIsNotRecorded() throws Exception {
		MockHttpSession session = loginAdmin();
		byte[] data = randomBytes(3000);
		String md5 = DigestUtils.md5Hex(data);
		// a non-empty folder where the copy should go: it can be neither deleted nor written
		Files.createDirectories(backupDir.resolve("video").resolve(md5 + ".mp4").resolve("x"));
		// Sent as an Ajax request; the test expects the failure in a body with succeed false.
		mvc.perform(upload("/file/videoUpload", "video", "clip.mp4", data).session(session).header("X-Requested-With", "XMLHttpRequest"))
				.andExpect(content().string(CoreMatchers.containsString("\"succeed\":false")));
		// No type "2" row exists for the content, so a video whose copy fails is not recorded.
		assertEquals(0, fileService.check(md5, "2").size());
	}

	@Test
	public void apkUploadedForAnOsRowDownloadsFromThePublicPage() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/system/baosapk/list.html").session(session)).andExpect(view().name("core/ba/app/list"));
		mvc.perform(get("/system/baos/list.html").session(session)).andExpect(view().name("core/ba/os/list"));
		// The nanoTime suffix makes the OS value unique to this run, so the filters below match
		// only this row.
		String os = "os" + System.nanoTime();
		mvc.perform(post("/system/baosapk/add.do").session(session).param("osName", "测试系统").param("osValue", os))
				.andExpect(content().string("ok"));
		// The new row's id is read back by filtering the list on its OS value.
		String id = json(get("/system/baosapk/listByPage.do").param("osValue", os), session).get("rows").get(0).get("id").asText();
		mvc.perform(post("/system/baosapk/update.do").session(session).param("id", id).param("description", "说明" + os))
				.andExpect(content().string("ok"));

		byte[] apk = randomBytes(9000);
		// The "id" text field ties the package to the OS row.
		JsonNode up = json(upload("/system/baosapk/upload.do", "file", os + ".apk", apk, "id", id), session);
		String fid = up.get("data").get("id").asText();
		assertEquals("1", fileService.selectByFid(fid).getType());
		// an upload of the same package again finds the stored file
		assertEquals(fid, json(upload("/system/baosapk/upload.do", "file", os + ".apk", apk, "id", id), session)
				.get("data").get("id").asText());

		// Searching by package name finds the row, with the description set by the update above.
		JsonNode byName = json(get("/system/baosapk/listByPage.do").param("apkName", os + ".apk"), session);
		assertEquals(1, byName.get("total").asInt());
		assertEquals("说明" + os, byName.get("rows").get(0).get("description").asText());

		// The public link for an OS value forwards to the download of the package stored for it.
		mvc.perform(get("/app/download/" + os)).andExpect(forwardedUrl("/file/download/" + fid));
		assertArrayEquals(apk, bytes("/file/download/" + fid, null));

		mvc.perform(post("/system/baosapk/delete.do").session(session).param("id", id)).andExpect(content().string("ok"));
		assertEquals(0, json(get("/system/baosapk/listByPage.do").param("osValue", os), session).get("total").asInt());
		// Once the row is deleted, the same public link renders the error view.
		mvc.perform(get("/app/download/" + os)).andExpect(view().name("/core/common/500"));
	}

	@Test
	public void downloadPagesArePublic() throws Exception {
		// Sent without a session, so every page here is reachable without a login.
		mvc.perform(get("/app/downloadPage")).andExpect(view().name("core/ba/app/downloadPage"))
				.andExpect(content().string(CoreMatchers.containsString("/app/download/android")));
		mvc.perform(get("/app/android")).andExpect(view().name("core/ba/app/android"));
		mvc.perform(get("/app/helpdoc")).andExpect(redirectedUrl("/static/help/deputy-help.doc"));
		assertTrue(bytes("/static/help/deputy-help.doc", null).length > 0);
	}
}
