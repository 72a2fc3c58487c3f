package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

public interface SmsService {

	ServiceResult<Boolean> sendSms(String msgType,String title,String content);

	ServiceResult<Boolean> sendSmsSync(List<String> users,String title,String content);

	/**
	 * This has no return value, so callers get no send result.
	 */
	void sendSmsAsync(List<String> users,String title,String content);
}
