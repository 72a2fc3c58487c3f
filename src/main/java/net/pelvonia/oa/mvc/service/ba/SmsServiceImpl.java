/*
 * Records outgoing text messages in the database and then passes them to SmsSendService for
 * delivery. Each message becomes one BaSms row with a fresh UUID, the business id as its data id,
 * type "1" and status "00". Each phone gets one BaSmsReceive row that points back to that message
 * by its id. Recording always happens before the send call, in the single-phone path and the list
 * paths alike.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.core.service.SmsSendService;
import net.pelvonia.oa.mvc.model.dao.gen.BaSmsMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaSmsReceiveMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaSms;
import net.pelvonia.oa.mvc.model.entity.gen.BaSmsReceive;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class SmsServiceImpl implements SmsService{
	@Resource
	private BaSmsMapper smsMapper;
	@Resource
	private BaSmsReceiveMapper smsReceiveMapper;
	@Resource
	private SmsSendService smsSendService;

	/**
	 * Runs in one transaction, so a runtime exception from the send call rolls back both inserted
	 * rows. The returned result is a fresh ServiceResult with nothing set on it.
	 */
	@Override
	@Transactional
	public ServiceResult<Boolean> sendSms(String phone, String content,String bussinessId) {
		ServiceResult<Boolean> ret=new ServiceResult<>();
		handle(phone, content, bussinessId);
		smsSendService.sendSms(phone, content);
		return ret;
	}

	private void handle(String phone, String content,String bussinessId){
		// A blank phone or blank content throws before anything is inserted.
		if(StringUtils.isBlank(phone)|| StringUtils.isBlank(content)) {
			throw new RuntimeException("电话号码或者内容为空");
		}
		BaSms sms=new BaSms();
		sms.setId(AppUtil.getUUID());
		sms.setContent(content);
		sms.setDataId(bussinessId);
		sms.setCreateDate(new Date());
		sms.setType("1");
		sms.setStatus("00");
		smsMapper.insert(sms);

		BaSmsReceive sr=new BaSmsReceive();
		sr.setId(AppUtil.getUUID());
		sr.setSmsId(sms.getId());
		sr.setPhone(phone);
		smsReceiveMapper.insertSelective(sr);
	}

	/**
	 * 记录短信及其接收号码
	 * @param phones
	 * @param content
	 * @param bussinessId
	 */
	private void handle(List<String> phones, String content,String bussinessId){
		// A null or empty list records nothing, but the callers still pass that list to the send
		// call. Content is not checked here, and a phone listed twice gets two receive rows.
		if(CollectionUtils.isEmpty(phones)) {
			return;
		}
		BaSms sms=new BaSms();
		sms.setId(AppUtil.getUUID());
		sms.setContent(content);
		sms.setDataId(bussinessId);
		sms.setCreateDate(new Date());
		sms.setType("1");
		sms.setStatus("00");
		smsMapper.insert(sms);
		for (String phone : phones) {
			BaSmsReceive sr=new BaSmsReceive();
			sr.setId(AppUtil.getUUID());
			sr.setSmsId(sms.getId());
			sr.setPhone(phone);
			smsReceiveMapper.insertSelective(sr);
		}
	}

	@Override
	public ServiceResult<Boolean> sendSmsSync(List<String> phoneList, String content, String bussinessId) {
		handle(phoneList, content, bussinessId);
		smsSendService.sendSms(phoneList, content);
		return null;
	}

	@Override
	public void sendSmsAsync(List<String> phoneList, String content, String bussinessId) {
		handle(phoneList, content, bussinessId);
		smsSendService.sendSms(phoneList, content);
	}


}
