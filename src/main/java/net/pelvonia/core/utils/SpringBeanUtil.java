/*
 * Keeps the Spring context in a static field so that static code can fetch beans by type.
 */
package net.pelvonia.core.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code outside the container (e.g. Quartz jobs) access to Spring beans.
 */
@Component
public class SpringBeanUtil implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static <T> T getBeanByType(Class<T> type) {
		// Throws NullPointerException until setApplicationContext has run. Spring throws when no
		// bean, or more than one bean, matches type.
		return applicationContext.getBean(type);
	}
}
