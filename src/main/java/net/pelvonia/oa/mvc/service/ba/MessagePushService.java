/*
 * Declares push messaging to users' mobile apps: it keeps one token per user and device type, and
 * sends titled content for a business id to listed users.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaMessagepushToken;

/**
 * 消息推送服务
 */
public interface MessagePushService {	
	
	/**
	 * Device-type values used to tell tokens apart under the merge rule.
	 */
	public static final String DEVICE_TYPE_IOS="ios";
	
	public static final String DEVICE_TYPE_ANDROID="android";
	
	/**
	 * 处理用户手机token -- 确保同一个用户同一个设备device_type相同下，用户对应唯一的一个token
	 */
	public ServiceResult<String> mergeUserToken(BaMessagepushToken entity);
	
	/**
	 * 推送消息(同步)
	 * 
	 * @param userIds
	 * @param businessId
	 * @param title
	 * @param content
	 */
	public ServiceResult<String> sendAppMsgSync(List<String> userIds, String businessId, String title, String content);
}
