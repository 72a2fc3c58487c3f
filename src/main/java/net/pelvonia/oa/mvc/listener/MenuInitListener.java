/*
 * Runs once at web application startup: it gets the menu mapper bean from the Spring web context,
 * loads every menu row and publishes their URLs as a list under the servlet context attribute
 * allMenuUrl.
 */
package net.pelvonia.oa.mvc.listener;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.pelvonia.oa.mvc.model.dao.gen.BaMenuMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaMenu;
import net.pelvonia.oa.mvc.model.entity.gen.BaMenuExample;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class MenuInitListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// Needs the Spring root context to be started before this listener, since the lookup
		// yields null without it.
		WebApplicationContext app = WebApplicationContextUtils.getWebApplicationContext(sce.getServletContext());

		BaMenuMapper baMenuMapper = (BaMenuMapper) app.getBean("baMenuMapper");

		// An empty example applies no criteria, so all rows come back.
		List<BaMenu> list = baMenuMapper.selectByExample(new BaMenuExample());
		
		List<String> menuUrls = new ArrayList<String>();
		
		for(BaMenu baMenu:list){
			menuUrls.add(baMenu.getUrl());
		}

		sce.getServletContext().setAttribute("allMenuUrl", menuUrls);
	}

	public void contextDestroyed(ServletContextEvent sce) {

	}

}
