/*
 * Sends text messages through an HTTP gateway by posting a GBK-encoded form carrying an API key,
 * user name, password, mobile number and content, and turns the plain-text reply into a
 * ServiceResult. The gateway address and credentials come from the four setters and must be set
 * before any call. Each call builds and closes its own HTTP client, so calls share no connection.
 * A reply containing "success" marks the result succeeded, and the segment between its first and
 * second ':' becomes the data.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.service.ServiceResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pelvonia.core.service.SmsSendService;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class SmsSendMeilianService implements SmsSendService {

	/**
	 * Gateway address, account name, password and API key. Only the setters below assign them, and
	 * each request reads them.
	 */
	private String smsUrl;
	private String smsUserName;
	private String smsPassword;
	private String smsKey;
	private Logger log = Logger.getLogger(SmsSendMeilianService.class);
	
	/**
	 * The result starts failed and becomes succeeded only if the reply contains "success". data is
	 * the text after the first ':'. Any exception, including a reply without ':', is logged and its
	 * message put in msg, leaving succeed as set so far.
	 */
	public ServiceResult<String> sendSms(String phone, String content) {
		ServiceResult<String> ret=new ServiceResult<String>();
		ret.setSucceed(false);
		// Creating a new HttpClient
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		CloseableHttpClient client = clientBuilder.build();
		HttpPost post = new HttpPost(smsUrl);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("apikey", smsKey));
		formparams.add(new BasicNameValuePair("username", smsUserName));
		formparams.add(new BasicNameValuePair("password", smsPassword));
		formparams.add(new BasicNameValuePair("mobile", phone));
		// A fixed bracketed signature is prefixed to every message body.
		formparams.add(new BasicNameValuePair("content", "【示例机构】"+content));
		try {
			UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(formparams,"GBK");
			post.setEntity(uefEntity);
			CloseableHttpResponse response = client.execute(post);
			log.error(response.getStatusLine());
			HttpEntity entity = response.getEntity();
			try {
				if (entity != null) {
					String result = EntityUtils.toString(entity, "GBK");
					log.error(result);
					if(result.indexOf("success")!=-1){
						ret.setSucceed(true);
					}
					// A reply of "success:123" yields data "123". A reply of "success:12:3" yields
					// "12".
					ret.setData(result.split(":")[1]);
				}
			} finally {
				// The response is closed even if reading its body throws, and the client is closed
				// in the outer finally.
				response.close();
			}
		} catch (Exception e) {
			log.error("短信发送失败", e);
			ret.setMsg(e.getMessage());
		} finally {

			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
		return ret;
	}
	
	/**
	 * A null or empty list returns null, not a result. Blank numbers are skipped. If every number
	 * is blank, nothing is posted and the result is failed with a message.
	 */
	public ServiceResult<String> sendSms(List<String> phoneList, String content) {
		ServiceResult<String> ret=new ServiceResult<String>();
		ret.setSucceed(false);
		// Creating a new HttpClient
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		CloseableHttpClient client = clientBuilder.build();
		HttpPost post = new HttpPost(smsUrl);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("apikey", smsKey));
		formparams.add(new BasicNameValuePair("username", smsUserName));
		formparams.add(new BasicNameValuePair("password", smsPassword));
	
		StringBuilder phones=new StringBuilder();
		if(CollectionUtils.isEmpty(phoneList)){
			return null;
		}
		for(String phone:phoneList){
			if(StringUtils.isNotBlank(phone))
				phones.append(phone).append(",");
		}
		if(phones.length()==0){
			ret.setMsg("电话号码为空");
			return ret;
		}
		// The trailing comma is cut from the joined list, so ["111", "", "222"] posts "111,222".
		formparams.add(new BasicNameValuePair("mobile", phones.toString().substring(0,phones.toString().length()-1)));
		try {
			formparams.add(new BasicNameValuePair("content", "【示例机构】"+content));
		} catch (Exception e1) {
		}
		try {
			UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(formparams,"GBK");
			post.setEntity(uefEntity);
			CloseableHttpResponse response = client.execute(post);
			System.out.println(response.getStatusLine());
			HttpEntity entity = response.getEntity();
			try {
				if (entity != null) {
					// This reply is decoded as UTF-8, although the request is encoded as GBK and
					// the single-number send decodes its reply as GBK.
					String result = EntityUtils.toString(entity, "UTF-8");
					if(result.indexOf("success")!=-1){
						ret.setSucceed(true);
					}
					ret.setData(result.split(":")[1]);
				}
			} finally {
				response.close();
			}
		} catch (Exception e) {
			log.error("短信发送失败", e);
			ret.setMsg(e.getMessage());
		} finally {

			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
		return ret;
	}

	/**
	 * Posts with no form fields to check that the gateway answers. Any non-null reply body marks
	 * the result succeeded, whatever it contains, and the data is taken from it as in the sends.
	 * No body leaves the result failed. An exception, including a reply without ':', puts its
	 * message in msg.
	 */
	public ServiceResult<String> validate() {
		ServiceResult<String> ret=new ServiceResult<String>();
		ret.setSucceed(false);
		// Creating a new HttpClient
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		CloseableHttpClient client = clientBuilder.build();
		HttpPost post = new HttpPost(smsUrl);
	
		try {
			CloseableHttpResponse response = client.execute(post);
			log.error(response.getStatusLine());
			HttpEntity entity = response.getEntity();
			try {
				if (entity != null) {
					String result = EntityUtils.toString(entity, "GBK");
					log.error(result);
					ret.setSucceed(true);
					if(result.indexOf("success")!=-1){
						ret.setSucceed(true);
					}
					ret.setData(result.split(":")[1]);
				}
			} finally {
				response.close();
			}
		} catch (Exception e) {
			log.error("短信网关验证失败", e);
			ret.setMsg(e.getMessage());
		} finally {

			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
		return ret;
	}

	public void setSmsUrl(String smsUrl) {
		this.smsUrl = smsUrl;
	}

	public void setSmsUserName(String smsUserName) {
		this.smsUserName = smsUserName;
	}

	public void setSmsPassword(String smsPassword) {
		this.smsPassword = smsPassword;
	}

	public void setSmsKey(String smsKey) {
		this.smsKey = smsKey;
	}
}
