/*
 * Quartz job that, on each run, fetches a user list through UserService with a fresh Pager and a
 * null second argument, then prints the result to standard output. The service is not injected: it
 * is looked up by type from the Spring container on the first run.
 */
package net.pelvonia.oa.mvc.scheduled.quartz;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import net.pelvonia.core.utils.SpringBeanUtil;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.service.ba.UserService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 定时作业
 * 
 */
public class PrintJob extends QuartzJobBean {
	
	private static final Logger logger = LoggerFactory.getLogger(PrintJob.class);
	
	
	/**
	 * Null until the first executeInternal call on this instance, then reused by later runs of the
	 * same instance.
	 */
	private UserService userService;

    public PrintJob()
    {
        System.out.println("instance print job..");
        
    }
	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		// 首次执行时从Spring容器获取 userService
		if(userService ==null) {
			userService = SpringBeanUtil.getBeanByType(UserService.class);
		}
		
		ServiceResult<List<BaUser>> ret = userService.getUserList(new Pager(), null);
		System.out.println(ret);
	}

}
