/*
 * Builds a daily error report. It reads error-log rows from the last 24 hours and deletes rows
 * older than seven days. If any rows were read, it writes them to a text file and mails that file
 * as an attachment. The sender, recipient, mail settings and temp folder all come from
 * mail.properties on the classpath: getProperties loads the file and initJavaMailSenderImpl
 * applies it to a fresh sender. The user, organisation and department ids on each row are turned
 * into names through the user and organisation mappers.
 */
package net.pelvonia.balog.mvc.scheduled;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.Resource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import net.pelvonia.balog.mvc.model.dao.gen.BaErrorLogMapper;
import net.pelvonia.balog.mvc.model.entity.gen.BaErrorLogExample;
import net.pelvonia.balog.mvc.model.entity.gen.BaErrorLogWithBLOBs;
import net.pelvonia.oa.mvc.model.dao.gen.BaOrganizationMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.util.CollectionUtils;

public class BaErrorLogScheduled {

	@Resource
	private BaErrorLogMapper baErrorLogMapper;
	
	@Resource
	private BaOrganizationMapper baOrganizationMapper;
	
	@Resource
	private BaUserMapper baUserMapper;
	
	/**
	 * 每日生成错误记录txt文件，通过邮件发送，清除一周之前的数据
	 * @throws IOException
	 * @throws MessagingException
	 */
	public void sendMial() throws IOException, MessagingException{
		BaErrorLogExample example = new BaErrorLogExample();
		Date today = new Date();
		
		// Adding -1 to the day field keeps the time of day, so a run at 08:00 reads rows from
		// 08:00 the previous day up to 08:00 now.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(today);
		gc.add(GregorianCalendar.DAY_OF_MONTH, -1);
		Date yesterday = gc.getTime();
		// Rows whose file name is OutputBuffer.java are left out of the report, but the later
		// delete filters only on age, so it still removes them.
		example.createCriteria().andCreateDateBetween(yesterday, today).andFileNameNotEqualTo("OutputBuffer.java");
		example.setOrderByClause("create_date desc");
		List<BaErrorLogWithBLOBs> result = baErrorLogMapper.selectByExampleWithBLOBs(example);
		
		// The calendar already sits one day back, so six more days make seven before now: a run at
		// 08:00 sets the cutoff to 08:00 a week earlier.
		gc.add(GregorianCalendar.DAY_OF_MONTH, -6);
		Date lastWeek = gc.getTime();
		// Clearing the ored criteria drops the report filter, so the delete uses only the age
		// cutoff. It runs before any mail is built, so old rows are removed even if mailing later
		// fails.
		example.getOredCriteria().clear();
		example.createCriteria().andCreateDateLessThan(lastWeek);
		baErrorLogMapper.deleteByExample(example);
		
		if(!CollectionUtils.isEmpty(result)){
			JavaMailSenderImpl senderImpl = new JavaMailSenderImpl();
			// The whole property set is passed to the sender as JavaMail properties, so smtp keys
			// in mail.properties configure the session along with the host, user and password.
			Properties properties = getProperties();
			senderImpl = initJavaMailSenderImpl(senderImpl, properties);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			MimeMessage mimeMessage = senderImpl.createMimeMessage();
			// Multipart mode is needed for the attachment added below; the HTML body reports only
			// the time window and the row count.
			MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(mimeMessage, true, "utf-8");
			mimeMessageHelper.setFrom(properties.getProperty("mail.user"));
			mimeMessageHelper.setTo(properties.getProperty("to.user"));
			mimeMessageHelper.setSubject("一大拨bug正在靠近！");
			mimeMessageHelper.setText("<html><body><h3>"+sdf.format(yesterday)+" 至 "+sdf.format(today)+" 共产生了 "+result.size()+" 个异常!</h3></body></html>", true);
			
			FileWriter fileWriter = null;
			String tempfilepath = "";
			// An os.name containing linux picks linux.tempfilepath; every other system uses
			// windows.tempfilepath.
			if(System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
				tempfilepath = properties.getProperty("linux.tempfilepath");
			else
				tempfilepath = properties.getProperty("windows.tempfilepath");
			// The file is named by the run day, and FileWriter truncates an existing file, so a
			// second run on the same day overwrites the first file.
			File file = new File(tempfilepath.concat(File.separator).concat("election-").concat(new SimpleDateFormat("yyyy年MM月dd日").format(today)).concat(".txt"));
			fileWriter = new FileWriter(file);//创建文件输出流
			for (BaErrorLogWithBLOBs baErrorLog : result){
				// A failure on one record is printed and the loop goes on to the next, so the writer is
				// always closed below. A user, organisation or department whose row is gone is written
				// with an empty name.
				try {
					fileWriter.write("记录："+baErrorLog.getId()+"\r\n");
					if(StringUtils.isNotBlank(baErrorLog.getUserId()))
						fileWriter.write("用户："+Optional.ofNullable(baUserMapper.selectByPrimaryKey(baErrorLog.getUserId())).map(u -> u.getRealName()).orElse("")+"("+baErrorLog.getUserId()+")"+"\r\n");
					if(StringUtils.isNotBlank(baErrorLog.getOrgId()))
						fileWriter.write("机构："+Optional.ofNullable(baOrganizationMapper.selectByPrimaryKey(baErrorLog.getOrgId())).map(o -> o.getName()).orElse("")+"("+baErrorLog.getOrgId()+")"+"\r\n");
					if(StringUtils.isNotBlank(baErrorLog.getDeptId()))
						fileWriter.write("部门："+Optional.ofNullable(baOrganizationMapper.selectByPrimaryKey(baErrorLog.getDeptId())).map(o -> o.getName()).orElse("")+"("+baErrorLog.getDeptId()+")"+"\r\n");
					fileWriter.write("创建日期："+sdf.format(baErrorLog.getCreateDate())+"\r\n");
					fileWriter.write("异常类型："+baErrorLog.getExceptionName()+"\r\n");
					fileWriter.write("类名："+baErrorLog.getClassName()+"\r\n");
					fileWriter.write("方法："+baErrorLog.getMethodName()+"\r\n");
					fileWriter.write("行号："+baErrorLog.getLineNumber()+"\r\n");
					fileWriter.write("信息："+baErrorLog.getDetailMessage()+"\r\n");
					fileWriter.write("完整信息："+"\r\n\t"+baErrorLog.getFullStackTrace()+"\r\n\r\n");
					fileWriter.write("--------------------------------------------------------------------------------------------------------------"+"\r\n\r\n\r\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// The writer is flushed and closed before the file is attached, so the mail
				// carries the full text.
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileSystemResource fsr = new FileSystemResource(file);
			mimeMessageHelper.addAttachment(file.getName(), fsr);
			// If send throws, the method exits before the delete below and the file stays in the
			// temp folder.
			senderImpl.send(mimeMessage);
			if(file.exists())
				file.delete();
		}
	}
	
	/**
	 * A read failure is printed and whatever was loaded is returned, so lookups of missing keys
	 * give null.
	 */
	public Properties getProperties(){
		Properties properties = new Properties();
		try (InputStream is = this.getClass().getResourceAsStream("/mail.properties")) {
			properties.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
	
	public JavaMailSenderImpl initJavaMailSenderImpl(JavaMailSenderImpl senderImpl, Properties properties){
		senderImpl.setHost(properties.getProperty("mail.smtp.host"));
		senderImpl.setJavaMailProperties(properties);
		senderImpl.setUsername(properties.getProperty("mail.user"));
		senderImpl.setPassword(properties.getProperty("mail.password"));
		return senderImpl;
	}
	
}
