/*
 * Answers AJAX requests from expired sessions with a JSON failure result instead of a page.
 */
package net.pelvonia.oa.mvc.controller;

import com.youymi.youymiframework.service.ServiceResult;

import net.pelvonia.oa.common.constant.Constant;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/login")
public class LoginController {

	//手机端ajax请求登录超时（PhonePrevilegeInterceptor转发到这里）
	@RequestMapping("logintimeoutjson")
	@ResponseBody
	public Object logintimeoutjson() {
		ServiceResult<String> ret = new ServiceResult<String>();
		ret.setSucceed(false);
		ret.setMsg("用户登陆超时了，请重新登陆！");
		// The extra "code" property lets the client recognise a timeout without parsing msg.
		ret.setAdditionalProperties("code", Constant.CODE_LOGIN_TIMEOUT);
		return ret;
	}
}
