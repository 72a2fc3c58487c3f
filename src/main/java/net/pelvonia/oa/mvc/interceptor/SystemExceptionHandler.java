/*
 * Turns handler exceptions into a view after recording each one as an error log row.
 * resolveException first calls saveException, which fills a BaErrorLogWithBLOBs from the
 * exception, its top stack frame and the current user, organisation and department taken from
 * userUtils, then inserts it. The view then depends on the exception: PrevilegeDenyException gets
 * the deny view, ajax requests get the JSON error view with a one-line message, and all others get
 * the 500 view with the full stack trace in the msg request attribute.
 */
package net.pelvonia.oa.mvc.interceptor;

import com.youymi.youymiframework.util.AppUtil;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.balog.mvc.model.entity.gen.BaErrorLogWithBLOBs;
import net.pelvonia.balog.mvc.service.BaErrorLogService;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.controller.gen.MVCViewName;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 全局异常拦截
 *
 */
public class SystemExceptionHandler implements HandlerExceptionResolver{

	@Resource
	private BaErrorLogService baErrorLogService;
	@Resource
	private UserUtils userUtils;
	
	private static Logger logger =  Logger.getLogger(SystemExceptionHandler.class);
	
    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
                                         Exception ex) {
    	
        ModelAndView modelAndView = new ModelAndView();
        // Saving runs first, so an exception thrown by the insert or by userUtils leaves this
        // method before any view is set.
        saveException(ex);

        if(ex instanceof PrevilegeDenyException){
            modelAndView.setViewName(MVCViewName.CORE_COMMON_PREVILDENY.toString());
        }else{
            String XMLHttpRequest = request.getHeader("X-Requested-With");
            if (StringUtils.isNotBlank(XMLHttpRequest)) {
                //ajax请求
                modelAndView.setViewName("/core/common/error-json");
                // CR and LF characters are removed so the message stays on a single line in the
                // JSON view.
                request.setAttribute("msg", ExceptionUtils.getMessage(ex).replaceAll("\r|\n", ""));
            }else{
            	request.setAttribute("msg", ExceptionUtils.getFullStackTrace(ex));
                modelAndView.setViewName(MVCViewName.CORE_COMMON_500.toString());
            }

        }
        logger.error(ExceptionUtils.getFullStackTrace(ex));

        return modelAndView;
    }
    public void saveException(Exception ex){
    	// The list starts with ex itself and is followed by its causes, so index 0 is ex, and the
    	// stored message and frame are ex's own rather than the root cause's.
    	List<?> list = ExceptionUtils.getThrowableList(ex);
    	if(list.size() > 0){
    		Throwable th = (Throwable) list.get(0);
        	String detailMessage = th.getMessage();
    		StackTraceElement stack = null;
        	if(th.getStackTrace().length > 0){
        		stack =th.getStackTrace()[0];
        	}
        	String fullStackTrace =  ExceptionUtils.getFullStackTrace(ex);
        	/******插入数据库*****/
        	BaErrorLogWithBLOBs baErrorLogWithBLOBs = new BaErrorLogWithBLOBs();
        	baErrorLogWithBLOBs.setId(AppUtil.getUUID());
        	baErrorLogWithBLOBs.setUserId(userUtils.getCurrentUser()!=null?userUtils.getCurrentUser().getId():null);
        	baErrorLogWithBLOBs.setOrgId(userUtils.getCurrentOrganziation()!=null?userUtils.getCurrentOrganziation().getId():null);
        	baErrorLogWithBLOBs.setDeptId(userUtils.getCurrentDept()!=null?userUtils.getCurrentDept().getId():null);
        	baErrorLogWithBLOBs.setCreateDate(new Date());
        	// Class.toString adds a prefix, so a NullPointerException is stored as "class
        	// java.lang.NullPointerException".
        	baErrorLogWithBLOBs.setExceptionName(ex.getClass().toString()!=null?ex.getClass().toString():null);
        	if(stack!=null){
            	baErrorLogWithBLOBs.setClassName(stack!=null?stack.getClassName():null);
            	baErrorLogWithBLOBs.setFileName(stack!=null?stack.getFileName():null);
            	// A line number of 0 is stored as null instead of 0.
            	baErrorLogWithBLOBs.setLineNumber(stack!=null&&stack.getLineNumber()!=0?stack.getLineNumber():null);
            	baErrorLogWithBLOBs.setMethodName(stack!=null?stack.getMethodName():null);
        	}
        	baErrorLogWithBLOBs.setDetailMessage(detailMessage!=null?detailMessage:null);
        	baErrorLogWithBLOBs.setFullStackTrace(fullStackTrace!=null?fullStackTrace:null);
        	this.baErrorLogService.insert(baErrorLogWithBLOBs);
    	}
    	
    }
}
