/*
 * Handles file upload and download over HTTP, keeping one record per distinct file content by
 * checking each upload's MD5 digest against stored records before storing anything. General files
 * and pictures are copied to a temporary folder under the web application root and hashed. When
 * new, they are posted to the upload server, given a backup copy in a month-named folder, and
 * recorded with type "1". Videos skip the upload server and are kept only as a local copy named by
 * their digest, with type "2". Downloads look the record up by id and fetch the bytes from the
 * file server URL or, for videos, the stored local path, buffering the whole file in memory before
 * writing it.
 */
package net.pelvonia.oa.mvc.controller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.core.data.json.JsonMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaFile;
import net.pelvonia.oa.mvc.service.FileService;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Mapped under "/file"; toUpload returns a view name, while the other handlers write to the
 * response themselves.
 */
@Controller
@RequestMapping(value="/file")
public class FileController {

	@Resource
	protected FileService fileService;

	// weedfs submit address
	@Value("${uploadServer}")
	private String uploadServer;

	/**
	 * URL prefix to which a stored id or fid is appended, giving the address of the stored bytes,
	 * both for downloads and for the url returned after upload.
	 */
	@Value("${fileServer}")
	private String fileServer;

	/**
	 * Root folder for backup copies: general files go into a yyyyMM subfolder for the current
	 * month, and videos go into its "video" subfolder, where they are also served from.
	 */
	@Value("${filebackuppath}")
	private String filebackuppath;

	@RequestMapping("")
	public String toUpload() {
		return "/fileupload/upload-test";
	}

	@RequestMapping(value = "/download/{fid}")
	public void download(@PathVariable String fid,HttpServletResponse response,HttpServletRequest request)
	{

		// Looks the record up by id; when it is absent, a plain text not-found message is written
		// and the method returns.
		BaFile file =	fileService.selectByFid(fid);
		String fileName  = null;
		if(file==null)
		{
			try {
				response.setContentType("text/html; charset=utf-8");
				response.getWriter().write("找不到文件");
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			String agent=request.getHeader("User-Agent"); 
			// Firefox gets the name as an RFC 2047 encoded word, the Base64 of its UTF-8 bytes
			// wrapped in =?UTF-8?B? and ?=. Other agents get it URL-encoded, so a space in the
			// name comes out as a plus sign.
			if(StringUtils.isNotBlank(agent)&&agent.contains("Firefox"))
			{
				fileName="=?UTF-8?B?".concat(new String(Base64.encodeBase64(file.getFileName().getBytes("utf-8")))).concat("?="); 
			}
			else
			{
				fileName = URLEncoder.encode(file.getFileName(), "utf-8");//这里编码仅支持IE
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The MIME type is resolved by the servlet container from the extension of the encoded
		// name; reset clears any headers or buffered output set earlier so only the headers below
		// are sent.
		String mime = request.getSession().getServletContext().getMimeType(fileName);
		response.reset();
		response.setContentType(mime); 
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Content-Disposition",  "attachment; filename=\""+fileName+"\"");
		// Content-Length comes from the size stored at upload time, not from the bytes actually
		// fetched.
		response.setContentLength(file.getFileSize());
		response.setHeader("Accept-Ranges","bytes");
		// The bytes live on the file server under the record id, so the address is that id
		// appended to the fileServer prefix.
		String fileUrl = fileServer + file.getId();
		URL url = null;
		InputStream is = null;
		try {
			url = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			URLConnection conn = url.openConnection(); 
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed connection leaves the stream null; the response is reset again to drop the
		// download headers before the not-found text is written.
		if(is==null)
		{
			try {
				response.reset();
				response.setContentType("text/html; charset=utf-8");
				response.getWriter().write("找不到文件");
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The whole file is read into memory in 1024-byte chunks until read returns -1, then
		// written in one call; a read error keeps whatever was gathered so far.
		ByteArrayOutputStream   swapStream   =   new   ByteArrayOutputStream(); 
		byte[]   buff   =   new   byte[1024];
		int rc   =   0; 
		try {
			while   ((rc   =   is.read(buff,   0,   1024))   >   0)   { 
				swapStream.write(buff,   0,   rc); 
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} 

		byte[]   in2b   =   swapStream.toByteArray();

		try {
			// Write failures here, such as the client closing the connection, are ignored.
			response.getOutputStream().write(in2b);
		} catch (IOException e) {
		}
	}


	@RequestMapping(value = "/getDeputyPhoto/{fid}")
	public void getDeputyPhoto(@PathVariable String fid,HttpServletResponse response)
	{

		// Same fetch as download, but a missing record or a failed connection answers with status
		// 404 and no body.
		BaFile file =	fileService.selectByFid(fid);
		if(file==null)
		{
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String fileUrl = fileServer + file.getId();
		URL url = null;
		InputStream is = null;
		try {
			url = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			URLConnection conn = url.openConnection(); 
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(is==null)
		{
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		ByteArrayOutputStream swapStream   =   new   ByteArrayOutputStream(); 
		byte[]   buff   =   new   byte[1024];
		int rc   =   0; 
		try {
			while   ((rc   =   is.read(buff,   0,   1024))   >   0)   { 
				swapStream.write(buff,   0,   rc); 
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} 

		byte[]   in2b   =   swapStream.toByteArray();
		String fileName  = null;
	        // The attachment name is the id plus the stored extension, URL-encoded; for example,
	        // id "7" with extension "jpg" gives "7.jpg". Only mp4 gets an explicit content type,
	        // and other types go out with only UTF-8 encoding set.
	        fileName = fid.concat(".").concat(file.getFileExt());
	        try {
				fileName = URLEncoder.encode(fileName, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	    if(file.getFileExt().equals("mp4")){
			response.setContentType("video/mp4; charset=utf-8");
		}else{
	    response.setCharacterEncoding("UTF-8");
		}
		response.setHeader("Content-Disposition",  "attachment; filename=\""+fileName+"\"");
		response.setContentLength(file.getFileSize());
		response.setHeader("Accept-Ranges","bytes");
		try {
			response.getOutputStream().write(in2b);
		} catch (IOException e) {
		}
	}

    /**
     * 视频文件下载专用
     * @param fid
     * @param response
     * @return
     * @throws FileNotFoundException
     */
	@RequestMapping(value = "/downloadVideo/{fid}")
	public String downloadVideo(@PathVariable String fid,HttpServletResponse response) throws FileNotFoundException
	{
		// Unlike the other downloads, the bytes are read from the local path stored in the record,
		// which for videos is the copy written by videoUpload; a missing file throws
		// FileNotFoundException out of the handler.
		BaFile file =	fileService.selectByFid(fid);
		if(file==null)
		{
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		InputStream is = new FileInputStream(file.getFileUrl());
		ByteArrayOutputStream swapStream   =   new   ByteArrayOutputStream(); 
		byte[]   buff   =   new   byte[1024];
		int rc   =   0; 
		try {
			while   ((rc   =   is.read(buff,   0,   1024))   >   0)   { 
				swapStream.write(buff,   0,   rc); 
			}
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 

		byte[]   in2b   =   swapStream.toByteArray();
		String fileName  = null;
        // The stored name goes into the header as is, without quotes or encoding, and no
        // Content-Length is set.
        fileName = file.getFileName();
        if(file.getFileExt().equals("mp4")){
			response.setContentType("video/mp4; charset=utf-8");
		}else{
	    response.setCharacterEncoding("UTF-8");
		}
			response.setHeader("Content-Disposition", "attachment; filename=" + fileName );
			response.setHeader("Accept-Ranges", "bytes");
		try {
			response.getOutputStream().write(in2b);
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * 上传视频专用
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value="/videoUpload")
	public void videoUpload(MultipartHttpServletRequest request,HttpServletResponse response) throws Exception {
		// Each multipart part is processed in turn, and the resulting records, new or already
		// stored, are returned together as a JSON array in part order.
		LinkedList<BaFile> files = new LinkedList<BaFile>();
		Iterator<String> itr =  request.getFileNames();  
		MultipartFile mpf = null;
		BaFile tempFile = new BaFile();
		while(itr.hasNext())
		{
			mpf = request.getFile(itr.next());  
			tempFile = getFileInfor(mpf);
			// The part is first copied into the uploadFiles folder under the web application root
			// so it can be hashed from disk; resolveUploadPath rejects names that would land
			// outside that folder.
			String uploadFiles = request.getSession().getServletContext().getRealPath("/").concat(File.separator).concat("uploadFiles");
			String uploadFile = resolveUploadPath(uploadFiles, tempFile.getFileName());
			File file = copyToTempDir(mpf,uploadFile);
			FileInputStream is = new FileInputStream(file);
			String md5 = DigestUtils.md5Hex(is);
			is.close();
			// Type "2" marks video records, so the digest is matched only against earlier videos.
			List<BaFile> list = fileService.check(md5,"2");
			String dirPath = filebackuppath + "/video";
			File dirPathFile = new File(dirPath);
			if(!dirPathFile.exists()){
				dirPathFile.mkdirs();
			}
			// For a known digest, the first matching record is reused, and its local copy is
			// written again from this upload if it has gone missing from disk.
			if(list.size()>0){
				BaFile temp = list.get(0);
				files.add(temp);
				if(!new File(temp.getFileUrl()).exists())
					copyToBackupVideo(file,list.get(0).getFileUrl());
			}else{
				// New videos use the hex MD5 as both record id and file name; for example, digest
				// abc with extension mp4 is stored as filebackuppath/video/abc.mp4.
				tempFile.setId(md5);
				tempFile.setMd5(md5);
				String path = dirPath + "/" + md5+ "." + tempFile.getFileExt();
				tempFile.setFileUrl(path);
				tempFile.setCreateDate(new Date());
				tempFile.setStatus(1);
				tempFile.setType("2");
				copyToBackupVideo(file,tempFile.getFileUrl());
				fileService.save(tempFile);
				files.add(tempFile);
			} 
			// The temporary copy is removed whether or not the digest was already known.
			file.delete();
		}
		response.setContentType("text/html;charset=UTF-8");
		String result = JsonMapper.buildNormalMapper().toJson(files);
		response.getWriter().write(result);

		return ;
	}

	@RequestMapping(value="/upload",method=RequestMethod.POST)
	public void upload(MultipartHttpServletRequest request,HttpServletResponse response) throws Exception, Exception {
		LinkedList<BaFile> files = new LinkedList<BaFile>();
		Iterator<String> itr =  request.getFileNames();  
		MultipartFile mpf = null;
		BaFile tempFile = new BaFile();
		while(itr.hasNext())
		{
			mpf = request.getFile(itr.next());  
			tempFile = getFileInfor(mpf);
			String uploadFiles = request.getSession().getServletContext().getRealPath("/").concat(File.separator).concat("uploadFiles");
			String uploadFile = resolveUploadPath(uploadFiles, tempFile.getFileName());
			File file = copyToTempDir(mpf,uploadFile);

			FileInputStream is = new FileInputStream(file);
			String md5 = DigestUtils.md5Hex(is);
			is.close();

			// Type "1" records cover general files and pictures, so a repeat upload returns the
			// existing record without contacting the upload server.
			List<BaFile> list = fileService.check(md5,"1");
			if(list.size()>0)
			{
				files.add(list.get(0));
			}
			else
			{
				//文件没有上传
				Map<String, Object> ret = sendWeedfs(file);
				// The backup copy is named by the fid the upload server returned, and the record
				// id is that fid, so download can later build the file server address from it.
				copyToBackupDir(file,(String) ret.get("fid"));
				String fid = (String) ret.get("fid");
				tempFile.setId(fid);
				tempFile.setFileUrl((String)ret.get("url"));
				tempFile.setCreateDate(new Date());
				tempFile.setStatus(1);
				tempFile.setMd5(md5);
				tempFile.setType("1");
				fileService.save(tempFile);
				files.add(tempFile);
			}
			// After the temporary file is removed, its parent folder is deleted too, which
			// File.delete only does when the folder is left empty.
			File dFile = new File(file.getParent());   
			file.delete();
			if (dFile.exists()){
				dFile.delete();
			}
		}
		response.setContentType("text/html;charset=UTF-8");
		String result = JsonMapper.buildNormalMapper().toJson(files);
		response.getWriter().write(result);
	}
	

	/**
	 * 上传图片专用
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value="/uploadPic")
	public void uploadPic(@RequestParam(value="file",required=false) MultipartFile mpf, HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Handles a single part named "file" and answers with one JSON object holding error 0, fid
		// and url, whether the picture is new or already stored.
		Map<String, Object> ret = new  HashMap<String, Object>();
		BaFile tempFile = getFileInfor(mpf);
		String uploadFiles = request.getSession().getServletContext().getRealPath("/").concat(File.separator).concat("uploadFiles");
		String uploadFile = resolveUploadPath(uploadFiles, mpf.getOriginalFilename());
		File file = copyToTempDir(mpf,uploadFile);

		FileInputStream is = new FileInputStream(file);
		String md5 = DigestUtils.md5Hex(is);
		is.close();

		List<BaFile> list = fileService.check(md5,"1");
		if(list.size()==0)
		{
			//文件没有上传
			Map<String, Object> weedRet = sendWeedfs(file);
			copyToBackupDir(file,(String) weedRet.get("fid"));
			file.delete();
			tempFile.setId((String) weedRet.get("fid"));
			tempFile.setFileUrl((String)weedRet.get("url"));
			tempFile.setCreateDate(new Date());
			tempFile.setStatus(1);
			tempFile.setType("1");
			tempFile.setMd5(md5);
			fileService.save(tempFile);
			// For a new picture, the reply is exactly the map returned by sendWeedfs.
			ret = weedRet;
		}
		else
		{
			ret.put("error", 0);
			ret.put("fid", list.get(0).getId());
			ret.put("url", list.get(0).getFileUrl());

		}
		File dFile = new File(file.getParent());   
		file.delete();
		if (dFile.exists()){
			dFile.delete();
		}
		response.setContentType("text/html;charset=UTF-8");
		String result = JsonMapper.buildNormalMapper().toJson(ret);
		response.getWriter().write(result);
	}


	public BaFile getFileInfor(MultipartFile mpf)
	{
		BaFile baFile = new BaFile();
		String fileName = mpf.getOriginalFilename();
		// The size is narrowed to int. The extension is everything after the last dot,
		// lower-cased: "Photo.JPG" gives "jpg", while a name with no dot, such as "README", gives
		// the whole name "readme".
		Integer fileSize = (int) mpf.getSize();
		String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1)
				.toLowerCase();
		baFile.setFileName(fileName);
		baFile.setFileSize(fileSize);
		baFile.setFileExt(fileExt);
		return baFile;
	}

	/**
	 * Returns the input unchanged when decoding throws, for example on a malformed percent
	 * sequence.
	 */
	public static synchronized String decodingURL(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception ex) {
			return s;
		}
	}


	private String resolveUploadPath(String dir, String name) throws IOException {
		// Anything up to the last slash or backslash is dropped, so "a/b\c.txt" becomes "c.txt".
		// The canonical path must then lie strictly inside dir, which rejects ".." and an empty
		// name, since they resolve to dir's parent or to dir itself.
		String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		File target = new File(dir, baseName);
		if (!target.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target.getPath();
	}

	/**
	 * Builds the failure counterpart of the success maps, with error set to 1 and a message.
	 */
	private Map<String, Object> getError(String message) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("error", 1);
		data.put("message", message);
		return data;
	}

	/**
	 * 复制文件到临时文件夹
	 * @param mpf
	 * @param uploadFile
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public File copyToTempDir(MultipartFile mpf,String uploadFile) throws IllegalStateException, IOException
	{
		// A missing target path is created with mkdirs before the part is transferred onto it.
		File file = new File(uploadFile);
		if (!file.exists()) {
			file.mkdirs();
		}
		mpf.transferTo(file);
		return file;
	}

	/**
	 * 拷贝备份文件
	 * @param file
	 * @param fid
	 * @throws Exception 
	 */
	public void copyToBackupDir(File file,String fid) throws Exception
	{
		String fileName = file.getName();
		// The extension comes from the temporary file's name, so x.png uploaded with fid f is
		// backed up as f.png inside the current month's yyyyMM folder, which is created if needed.
		String extension = fileName.substring(fileName.lastIndexOf(".")+1);
		String filebackupname = fid + "."+extension;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String backupTime = sdf.format(new Date());

		String fileDir = filebackuppath.concat(File.separator).concat(backupTime);
		String backupUploadFiles = fileDir.concat(File.separator).concat(filebackupname);

		File fileD =	new File(fileDir);
		if (!fileD.exists()) {
			fileD.mkdirs();
		}
		File filebackup = new File(backupUploadFiles);
		fileChannelCopy(file,filebackup);
	}


	/**
	 * 拷贝备份视频文件
	 * @param srcFile
	 * @param destPath
	 * @throws Exception
	 */
	public void copyToBackupVideo(File srcFile,String destPath) throws Exception
	{
	    // Any existing file at the destination is deleted before copying.
	    File filebackup = new File(destPath);
        filebackup.delete();
		fileChannelCopy(srcFile,filebackup);
	}



	/**
	 * 发送文件到文件服务器
	 * @param file
	 * @return
	 * @throws Exception
	 * @throws Exception
	 */
	public Map<String, Object> sendWeedfs(File file) throws Exception , Exception 
	{

		try {
			HttpClientBuilder httpClient = HttpClientBuilder.create();

			// The configured upload address is URL-decoded first, and the file is posted as a
			// multipart part named "file".
			String requestURL = decodingURL(uploadServer);
			HttpPost httpPost = new HttpPost(requestURL);

			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
			FileBody fileBody = new FileBody(file);
			reqEntity.addPart("file", fileBody);
			httpPost.setEntity(reqEntity.build());
			HttpClient hc = httpClient.build();
			HttpResponse httpResponse = hc.execute(httpPost);

			// Only status 200 or 201 counts as success, and the reply body is parsed as JSON to
			// keep its fid field. Any failure, including other status codes, is rethrown wrapped
			// in a RuntimeException.
			if(200 == httpResponse.getStatusLine().getStatusCode()||201 == httpResponse.getStatusLine().getStatusCode())
			{
				String data = EntityUtils.toString(httpResponse.getEntity());
				JsonMapper jm = JsonMapper.buildNormalMapper();
				Map<String, String> fileInfo  = jm.fromJson(data, Map.class);  
				String fid = fileInfo.get("fid");

				Map<String, Object> ret = new  HashMap<String, Object>();
				ret.put("error",0);
				// Returns error 0, the fid, and a url built from the fileServer prefix plus that
				// fid.
				ret.put("url",fileServer + fid);
				ret.put("fid",fid);
				return ret;
			}
			else
			{
				throw new IOException("文件服务器上传失败：" + httpResponse.getStatusLine());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}


	/**
	 * FileChannel文件流拷贝
	 * @param srcFile
	 * @param destFile
	 */
	public void fileChannelCopy(File srcFile,File destFile){

		FileInputStream srcStream = null;
		FileOutputStream destStream = null;
		FileChannel srcChannel = null;
		FileChannel destChannel = null;
		try {     
			srcStream = new FileInputStream(srcFile);      
			destStream = new FileOutputStream(destFile);      
			srcChannel = srcStream.getChannel();      
			destChannel = destStream.getChannel();      
			// A single transferTo call copies from offset 0 through the source size. I/O failures
			// are rethrown unchecked, and the finally block closes both streams and channels.
			srcChannel.transferTo(0, srcChannel.size(), destChannel);     
		} catch (IOException e1) { 
			throw new RuntimeException(e1);
		} finally{
			try {
				if(srcStream!=null)
					srcStream.close();
				if(srcChannel!=null)               
					srcChannel.close();
				if(destStream!=null)  
					destStream.close();
				if(destChannel!=null)
					destChannel.close();
			} catch (IOException e1) {
				e1.printStackTrace();      
			}   

		}
	}

	/**
	 * 文件流拷贝，一次一个字节
	 * @param inputFile
	 * @param outputFile
	 * @throws IOException
	 */
	public void fileByteCopy(String inputFile,String outputFile) throws IOException{
		// Copies one byte per read and write call, closing both streams only after the loop
		// finishes normally.
		InputStream inputStream = new FileInputStream(inputFile);
		OutputStream outputStream = new FileOutputStream(outputFile);
		int temp = 0;
		while((temp = inputStream.read()) != -1){
			outputStream.write(temp);
		}
		inputStream.close(); 
		outputStream.close();  
	}

	/**
	 * 文件流拷贝，一次一个字节
	 * @param inputStream
	 * @param outputFile
	 * @throws IOException
	 */
	public void fileByteCopy(InputStream inputStream,String outputFile) throws IOException{
		OutputStream outputStream = new FileOutputStream(outputFile);
		int temp = 0;
		while((temp = inputStream.read()) != -1){
			outputStream.write(temp);
		}
		// This overload also closes the stream the caller passed in.
		inputStream.close(); 
		outputStream.close();  
	}

}
