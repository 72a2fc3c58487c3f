/*
 * Copies the IP addresses of all records from IPlimitService into a Set kept in the ServletContext
 * under AC_ATTR_IPLIMITS. retsetIplimitCache rebuilds and replaces that set, and getIpLimits
 * returns null until it has run once.
 */
package net.pelvonia.oa.mvc.service.ba;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import net.pelvonia.oa.mvc.model.entity.gen.BaIPlimit;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SystemInitService {
	
	@Resource
	private IPlimitService ipLimitService;
	@Resource
	private ServletContext servletContext;
	
	/**
	 * 保存到 servlet contex里面去的 iplimits key 值
	 */
	public static final String AC_ATTR_IPLIMITS="kmeb_ac_limits";

	public void retsetIplimitCache() {
		List<BaIPlimit> limits=this.ipLimitService.getIPlimitlist();
		Set<String> ips=new HashSet<String>();
		if(!CollectionUtils.isEmpty(limits)) {
			for (BaIPlimit lim : limits) {
				ips.add(lim.getIpAddress());
			}
		}
		// With no records an empty set is stored, and duplicate addresses collapse to one.
		this.servletContext.setAttribute(AC_ATTR_IPLIMITS, ips);
	}
	public Set<String> getIpLimits(){
		return (Set<String>)this.servletContext.getAttribute(AC_ATTR_IPLIMITS);
	}
	
}
