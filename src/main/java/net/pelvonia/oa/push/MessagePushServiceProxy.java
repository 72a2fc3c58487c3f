/*
 * The MessagePushService bean. Token merging runs in the caller's thread, while sending is handed
 * to MessagePushServiceImpl on a new thread so the caller returns at once.
 */
package net.pelvonia.oa.push;

import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.entity.gen.BaMessagepushToken;
import net.pelvonia.oa.mvc.service.ba.MessagePushService;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MessagePushServiceProxy implements MessagePushService {
	
	@Resource
	private MessagePushServiceImpl messagePushService;
	
	private Logger LOGGER = Logger.getLogger(MessagePushServiceProxy.class);

	@Override
	public ServiceResult<String> mergeUserToken(BaMessagepushToken token) {
		return messagePushService.mergeUserToken(token);
	}

	@Override
	@Transactional
	public ServiceResult<String> sendAppMsgSync(final List<String> userIds,
			final String businessId, final String title,
			final String content) {
		final ServiceResult<String> ret = new ServiceResult<String>();
		// The work runs on a separate thread, so it is outside this method's transaction. The
		// injected implementation bean's own @Transactional governs its database writes. Any
		// failure stays in that thread, and the returned result says nothing about the push.
		new Thread(new Runnable() {
			@Override
			public void run() {
				messagePushService.sendAppMsgSync(userIds, businessId, title, content);
			}
		}).start();
		return ret;
	}

}
