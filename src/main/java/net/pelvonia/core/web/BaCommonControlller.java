/*
 * Serves captcha images and checks a submitted code against the one kept in the session. Both
 * image endpoints store the new code under UserUtils.USER_VERIFYCODE and then stream the picture.
 * The validate endpoints read that same attribute, so an image must have been fetched in the same
 * session before any check can pass.
 */
package net.pelvonia.core.web;

import com.youymi.youymiframework.service.ServiceResult;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 公共验证码控制器
 */
@Controller
@RequestMapping("/ba")
public class BaCommonControlller{

    @RequestMapping("verifycode-oper")
    public String code(HttpSession session, HttpServletResponse response) throws IOException {
        // 生成验证码存入session以便后续验证,并将图片响应给前台
        response.setContentType("image/jpeg");
        //禁止图像缓存。
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        ImageCode vCode = new ImageCode(140,30, "2");
        // The code is saved before the image is written and replaces any earlier one, so only the
        // latest image served can pass validation.
        session.setAttribute(UserUtils.USER_VERIFYCODE, vCode.getCode());
        vCode.write(response.getOutputStream());
        // Returns null because the image is already in the response, so no view is rendered.
        return null;
    }

    @RequestMapping("verifycode")
    public String code2(HttpSession session, HttpServletResponse response) throws IOException {
        // 生成验证码存入session以便后续验证,并将图片响应给前台
        response.setContentType("image/jpeg");
        //禁止图像缓存。
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        ImageCode vCode = new ImageCode(100,30,4,0);
        session.setAttribute(UserUtils.USER_VERIFYCODE, vCode.getCode());
        vCode.write(response.getOutputStream());
        return null;
    }
    /**
     *验证码的验证
     */
    @RequestMapping("/verifycode/validate")
    @ResponseBody
    public Object verify(String verifyCode, HttpSession session) {
        ServiceResult<String> ret = new ServiceResult<>();
        ret.setSucceed(false);
        if(StringUtils.isNotBlank(verifyCode)){
            // 此处进行实际的验证
            String realCode = (String) session.getAttribute(UserUtils.USER_VERIFYCODE);
            // Case is ignored: a stored "aB3x" and an input "AB3X" both become "ab3x" and match.
            // The code stays in the session, so repeated checks give the same answer until a new
            // image replaces it.
            if(realCode != null && verifyCode.toLowerCase().equals(realCode.toLowerCase())){
                ret.setSucceed(true);
            }
        }
        return ret;
    }

    /**
     *校验session中的验证码，验证码本身不返回给前台
     */
    @RequestMapping("/getverify")
    @ResponseBody
    public Object getverify(String verifyCode, HttpSession session) {
        return verify(verifyCode, session);
    }
}
