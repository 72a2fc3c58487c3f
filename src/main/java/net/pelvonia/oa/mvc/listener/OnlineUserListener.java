package net.pelvonia.oa.mvc.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.service.ba.LogServiceImpl;

/**
 * oa账号session监听类
 */
public class OnlineUserListener implements HttpSessionBindingListener,HttpSessionListener{
	
	/**
	 * Servlet-context attribute key for the map from user id to logged-in user, shared by every
	 * session.
	 */
	public static final String AC_USERLIST = "kmeboa_ac_userlist"; 
	/** The one map published under AC_USERLIST, created once and safe for concurrent logins. */
	private static final Map<String, UserAO> USER_MAP = new ConcurrentHashMap<String, UserAO>();
	private UserAO user;
	private LogServiceImpl logService;
	
	/**
	 * With this constructor user and logService stay null, so binding only publishes the shared map
	 * and nothing is logged.
	 */
	public OnlineUserListener(){}
	
	/**
	 * Both arguments are kept as given; logService is used only when user is not null.
	 */
	public OnlineUserListener(UserAO user,LogServiceImpl logService){
		this.user = user;
		this.logService = logService;
	}
	
	/**当绑定到HttpSession对象中时，web服务器调用该方法*/
	public void valueBound(HttpSessionBindingEvent event)
	{
		Map<String, UserAO> userMap = (Map<String, UserAO>)event.getSession().
				getServletContext().getAttribute(AC_USERLIST); 
		
		// The map is published by the first binding, so anything reading the attribute must allow it
		// to be absent.
		if(userMap==null){
			userMap = USER_MAP;
			event.getSession().getServletContext().setAttribute(AC_USERLIST, userMap);
		}
		if(user!=null){
			// Keyed by user id, so a second login with the same id replaces the earlier entry.
			userMap.put(user.getId(), user);
			//写入日志
			logService.save(user.getId(), Constant.LOGTYPE_USER_LOGIN, "用户登录", null, null);
		}
	}
	
	/**
	 * Static, so it is shared by all instances; it counts sessions, not logged-in users.
	 */
	private static final AtomicInteger sessionCount = new AtomicInteger();
	
	/**当从HttpSession对象中移除时，web服务器调用该方法*/
	public void valueUnbound(HttpSessionBindingEvent event) 
	{  
		 Map<String, UserAO> userMap = (Map<String, UserAO>)event.getSession().
					getServletContext().getAttribute(AC_USERLIST); 
		  
		  // Nothing to remove if no binding ever created the map.
		  if(userMap!=null){ 
			  if(user!=null){
				  userMap.remove(user.getId());
			  }
		  }
	 }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
    	
        HttpSession session = event.getSession();
        ServletContext application = session.getServletContext();
        sessionCount.incrementAndGet();
        // 更新当前在线用户数
        application.setAttribute("onlineUserCount", sessionCount.get());
    }


	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		ServletContext application = session.getServletContext();
        // The guard keeps onlineUserCount from dropping below zero.
        if(sessionCount.get() >= 1){
        	sessionCount.decrementAndGet();
        }
        application.setAttribute("onlineUserCount", sessionCount.get());
		
	}

}
