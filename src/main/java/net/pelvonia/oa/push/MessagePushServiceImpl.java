/*
 * Stores each user's device token and sends app notifications through the Xinge push client.
 * sendAppMsgSync saves the message and one receipt row per recipient, loads the recipients' tokens
 * and splits them by device type. It then hands the tokens to sendPushMsg, which creates one
 * multipush per platform and pushes it in batches of up to 1000 tokens. The platform responses are
 * gathered into a JSON object returned as the result message. Each platform uses its own
 * credentials from configuration.
 */
package net.pelvonia.oa.push;

import com.tencent.xinge.Message;
import com.tencent.xinge.MessageIOS;
import com.tencent.xinge.XingeApp;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaMessagepushMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaMessagepushReceiveMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaMessagepushTokenMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaMessagepush;
import net.pelvonia.oa.mvc.model.entity.gen.BaMessagepushReceive;
import net.pelvonia.oa.mvc.model.entity.gen.BaMessagepushToken;
import net.pelvonia.oa.mvc.model.entity.gen.BaMessagepushTokenExample;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class MessagePushServiceImpl {

	@Resource
	private BaMessagepushTokenMapper messagepushTokenMapper;
	@Resource
	private BaMessagepushMapper messagepushMapper;
	@Resource
	private BaMessagepushReceiveMapper messagepushReceiveMapper;
	@Resource
	private BaUserMapper userMapper;
	/**
	 * The ids are parsed with Long.valueOf on every send, so a non-numeric value fails only when a
	 * push is attempted.
	 */
	@Value("${accessId}")
	private String accessId;
	@Value("${secretKey}")
	private String secretKey;
	@Value("${iosAccessId}")
	private String iosAccessId;
	@Value("${iosSecretKey}")
	private String iosSecretKey;
	
	private Logger LOGGER = Logger.getLogger(MessagePushServiceImpl.class);
	/**
	 * 更新用户设备token
	 * 
	 * @param token
	 * @return
	 */
	public ServiceResult<String> mergeUserToken(BaMessagepushToken token) {
		// The result stays failed unless the token row is saved.
		ServiceResult<String> ret = new ServiceResult<String>();
		ret.setSucceed(false);
		
		if(token == null || StringUtils.isBlank(token.getToken()) ||StringUtils.isBlank(token.getUserId())) {
			ret.setMsg("设备token或用户id为空");
			return ret;
		}
		// The token string is the lookup key. A row with the same token is updated, which can move
		// the device to a new userId; otherwise a new row is inserted with a fresh UUID.
		BaMessagepushTokenExample te = new BaMessagepushTokenExample();
		te.createCriteria().andTokenEqualTo(token.getToken());
		
		List<BaMessagepushToken> data = messagepushTokenMapper.selectByExample(te);
		if(CollectionUtils.isEmpty(data)) {
			token.setId(AppUtil.getUUID());
			messagepushTokenMapper.insert(token);
		}else {
			messagepushTokenMapper.updateByExampleSelective(token, te);
		}
		ret.setSucceed(true);
		return ret;
	}

	/**
	 * 同步推送
	 * 
	 * @param userIds
	 * @param businessId 业务来源id
	 * @param title 标题
	 * @param content 内容
	 * @return
	 */
	@Transactional
	public ServiceResult<String> sendAppMsgSync(List<String> userIds,String businessId, String title,String content) {
		// An empty or null user list returns at once, with nothing stored and nothing pushed.
		ServiceResult<String> ret = new ServiceResult<String>();
		if(CollectionUtils.isEmpty(userIds)) {
			return ret;
		}
		
		BaMessagepush mp = new BaMessagepush();
		mp.setBusinessId(businessId);
		mp.setContent(content);
		mp.setTitle(title);
		mp.setCreateDate(new Date());
		mp.setId(AppUtil.getUUID());
		List<String> androidToken = new ArrayList<String>();
		List<String> iosToken = new ArrayList<String>();
		
		// 持久化推送消息
		messagepushMapper.insert(mp);
		// 持久化消息接受用户
		if (!CollectionUtils.isEmpty(userIds)) {
			for (String userId : userIds) {
				// Blank ids get no receipt row, but they are still passed to the token query
				// below.
				if (StringUtils.isBlank(userId)) {
					continue;
				}
				BaMessagepushReceive mr = new BaMessagepushReceive();
				mr.setReceiverId(userId);
				mr.setPushId(mp.getId());
				mr.setId(AppUtil.getUUID());
				messagepushReceiveMapper.insert(mr);
			}
		}
		
		BaMessagepushTokenExample be = new BaMessagepushTokenExample();
		be.createCriteria().andUserIdIn(userIds);
		// Users with no token keep their receipt row but receive no push. Device types other than
		// "ios" and "android" are dropped.
		List<BaMessagepushToken> tokens = messagepushTokenMapper.selectByExample(be);
		if(!CollectionUtils.isEmpty(tokens)) {
			for (BaMessagepushToken token : tokens) {
				if("ios".equals(token.getDeviceType())) {
					iosToken.add(token.getToken());
				}else if("android".equals(token.getDeviceType())) {
					androidToken.add(token.getToken());
				}
			}
		}
		
		// Only the message text is set here, holding the JSON of the push responses; the succeed
		// flag is left as the result was created.
		ret.setMsg(sendPushMsg(androidToken, iosToken, title, content).toString());
		
		return ret;
	}
	/**
	 * 正式推送入口，包括ios与Android
	 * 
	 * @return
	 */
	private JSONObject sendPushMsg(List<String> androidToken, List<String> iosToken, String title, String content) {
		JSONObject result = new JSONObject();
		XingeApp xinge = new XingeApp(Long.valueOf(accessId), secretKey);
		XingeApp xingeIos = new XingeApp(Long.valueOf(iosAccessId), iosSecretKey);
		if (!CollectionUtils.isEmpty(androidToken)) {
			// ==========================android推送===============================
			Message message = new Message();
			message.setExpireTime(0);
			message.setTitle(title);
			message.setContent(content);
			message.setType(1);
			
			// 根据推送的消息内容，创建多个消息
			JSONObject ret = xinge.createMultipush(message);
			if (ret.getInt("ret_code") != 0) {
				LOGGER.error(ret.toString());
				// 出错
			} else {
				if (androidToken.size() < 1000) {
					// 一次推送
					result.append("all", xinge.pushDeviceListMultiple(
							ret.getJSONObject("result").getInt("push_id"), 
							androidToken));
				} else {
					// 分批推送
					int size = androidToken.size() / 1000;
					for (int i = 0; i <= size; i++) {
						//截取1000个有效token
						List<String> tokens = new ArrayList<String>();
						if (i < size) {
							tokens.addAll(androidToken.subList(i * 1000, i * 1000 + 1000));
						} else {
							tokens.addAll(androidToken.subList(i * 1000, i * 1000 + androidToken.size() % 1000));
						}
						if (tokens.isEmpty()) {
							continue;
						}
						//推送
						result.append("all-android" + i, xinge.pushDeviceListMultiple(
								ret.getJSONObject("result").getInt("push_id"), 
								tokens));
					}
				}
			}
		}

		if (!CollectionUtils.isEmpty(iosToken)) {
			// ==========================ios推送===============================
			MessageIOS message = new MessageIOS();
			message.setExpireTime(0);
			message.setAlert(title);
			Map<String, Object> custom = new HashMap<String, Object>();
			custom.put("content", content);
			message.setCustom(custom);
			
			// iOS shows the title as the alert and carries the content in the custom payload under
			// "content".
			JSONObject ret = xingeIos.createMultipush(message, 1);
			if (ret.getInt("ret_code") != 0) {
				LOGGER.error(ret.toString());
			} else {
				// Same batching as Android. A single send is stored under "all-ios", and batched
				// sends under "all-ios0", "all-ios1" and so on. Each append stores the response in
				// a JSON array under its key.
				if (iosToken.size() < 1000) {
					result.append("all-ios", xingeIos.pushDeviceListMultiple(
							ret.getJSONObject("result").getInt("push_id"), 
							iosToken));
				} else {
					int size = iosToken.size() / 1000;
					for (int i = 0; i <= size; i++) {
						List<String> tokens = new ArrayList<String>();
						if (i < size) {
							tokens.addAll(iosToken.subList(i * 1000, i * 1000 + 1000));
						} else {
							tokens.addAll(iosToken.subList(i * 1000, i * 1000 + iosToken.size() % 1000));
						}
						if (tokens.isEmpty()) {
							continue;
						}
						result.append("all-ios" + i, xingeIos.pushDeviceListMultiple(
								ret.getJSONObject("result").getInt("push_id"), 
								tokens));
					}
				}
			}
		}

		// The whole result is logged at error level, whatever the outcome.
		LOGGER.error(result.toString());
		return result;
	}
}
