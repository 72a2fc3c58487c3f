package net.pelvonia.oa.mvc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.pelvonia.core.data.json.JsonMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Upload helpers, the same as FileController's methods of the same names.
 */
@Component
public class FileUtils {

	// weedfs submit address
	@Value("${uploadServer}")
	private String uploadServer;

	@Value("${fileServer}")
	private String fileServer;

	@Value("${filebackuppath}")
	private String filebackuppath;

	public BaFile getFileInfor(MultipartFile mpf)
	{
		BaFile baFile = new BaFile();
		String fileName = mpf.getOriginalFilename();
		Integer fileSize = (int) mpf.getSize();
		String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1)
				.toLowerCase();
		baFile.setFileName(fileName);
		baFile.setFileSize(fileSize);
		baFile.setFileExt(fileExt);
		return baFile;
	}

	/**
	 * 复制文件到临时文件夹
	 */
	public File copyToTempDir(MultipartFile mpf,String uploadFile) throws IllegalStateException, IOException
	{
		File file = new File(uploadFile);
		if (!file.exists()) {
			file.mkdirs();
		}
		mpf.transferTo(file);
		return file;
	}

	/**
	 * 拷贝备份文件
	 */
	public void copyToBackupDir(File file,String fid) throws Exception
	{
		String fileName = file.getName();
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
	 * 发送文件到文件服务器
	 */
	public Map<String, Object> sendWeedfs(File file) throws Exception
	{
		try {
			HttpClientBuilder httpClient = HttpClientBuilder.create();

			String requestURL = decodingURL(uploadServer);
			HttpPost httpPost = new HttpPost(requestURL);

			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
			FileBody fileBody = new FileBody(file);
			reqEntity.addPart("file", fileBody);
			httpPost.setEntity(reqEntity.build());
			HttpClient hc = httpClient.build();
			HttpResponse httpResponse = hc.execute(httpPost);

			if(200 == httpResponse.getStatusLine().getStatusCode()||201 == httpResponse.getStatusLine().getStatusCode())
			{
				String data = EntityUtils.toString(httpResponse.getEntity());
				JsonMapper jm = JsonMapper.buildNormalMapper();
				Map<String, String> fileInfo  = (Map) jm.fromJson(data, Map.class);
				String fid = fileInfo.get("fid");

				Map<String, Object> ret = new  HashMap<String, Object>();
				ret.put("error",0);
				ret.put("url",fileServer + fid);
				ret.put("fid",fid);
				return ret;
			}
			else
			{
				return null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String decodingURL(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception ex) {
			return s;
		}
	}

	/**
	 * FileChannel文件流拷贝
	 */
	private void fileChannelCopy(File srcFile,File destFile){

		FileInputStream srcStream = null;
		FileOutputStream destStream = null;
		FileChannel srcChannel = null;
		FileChannel destChannel = null;
		try {
			srcStream = new FileInputStream(srcFile);
			destStream = new FileOutputStream(destFile);
			srcChannel = srcStream.getChannel();
			destChannel = destStream.getChannel();
			srcChannel.transferTo(0, srcChannel.size(), destChannel);
		} catch (IOException e1) {
			e1.printStackTrace();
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
}
