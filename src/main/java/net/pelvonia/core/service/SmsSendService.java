package net.pelvonia.core.service;

import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

/**
 * Sends SMS through a gateway.
 */
public interface SmsSendService {

	ServiceResult<String> sendSms(String phone, String content);

	ServiceResult<String> sendSms(List<String> phoneList, String content);

	/**
	 * Checks that the gateway answers.
	 */
	ServiceResult<String> validate();
}
