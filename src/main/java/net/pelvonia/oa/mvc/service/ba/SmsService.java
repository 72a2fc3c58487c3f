/*
 * Declares SMS sending tied to a business id, for one number or for a list sent either with a
 * returned result or asynchronously.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

public interface SmsService {

	ServiceResult<Boolean> sendSms(String phone,String content,String bussinessId);

	ServiceResult<Boolean> sendSmsSync(List<String> phoneList,String content,String bussinessId);

	void sendSmsAsync(List<String> phoneList,String content,String bussinessId);
}
