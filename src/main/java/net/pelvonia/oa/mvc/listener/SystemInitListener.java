/*
 * On web application startup, fetches the SystemInitService bean from the Spring web context and
 * calls its retsetIplimitCache method; shutdown does nothing.
 */
package net.pelvonia.oa.mvc.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.pelvonia.oa.mvc.service.ba.SystemInitService;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SystemInitListener implements ServletContextListener {

	private ApplicationContext app;
	 
	public void contextInitialized(ServletContextEvent sce) {
		app = WebApplicationContextUtils.getWebApplicationContext(sce.getServletContext());
		// A lookup by type needs exactly one SystemInitService bean to be defined, or Spring
		// throws here.
		SystemInitService ss = app.getBean(SystemInitService.class);
		if(ss!=null){
			ss.retsetIplimitCache();
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {}

}
