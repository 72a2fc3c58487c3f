/*
 * Static helpers that each work only on their own arguments and share no state; the SMS-code check
 * alone also reads the validity and wrong-attempt limits from Constant.
 */
package net.pelvonia.oa.mvc.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.pelvonia.oa.common.constant.Constant;

/**
 * Helpers for formatting byte sizes and durations, shifting dates by days, building SQL LIKE
 * patterns and telling whether an SMS code is spent.
 */
public class CommonUtil {
	
	/**
	 * Units are binary (1 KB = 1024 B), and the largest unit the size reaches is chosen. KB and MB
	 * drop the decimal above 100, so 1536 gives "1.5 KB" and 150 * 1024 * 1024 gives "150 MB". GB
	 * always keeps one decimal, and sizes under 1024 print as whole bytes.
	 */
	public static String convertFileSize(long size) {  
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);  
        if (size >= gb) {  
            return String.format("%.1f GB", (float) size / gb);  
        } else if (size >= mb) {  
            float f = (float) size / mb;  
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);  
        } else if (size >= kb) {  
            float f = (float) size / kb;  
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);  
        } else  
            return String.format("%d B", size);  
	}
	
	/**
	 * 计算date偏移dayCount天后的日期
	 * 
	 * @param date
	 * @param dayCount
	 * @return
	 */
	public static Date calculateDate(Date date, int dayCount) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		// A negative dayCount moves back in time. Calendar carries the change across month and
		// year ends, so Jan 31 plus 1 day is Feb 1.
		cal.add(Calendar.DATE, dayCount);
		return cal.getTime();
	}
	
	public static String getLikeParam(String param) {
		param = param.trim();
		// Each character becomes its own element, so "ab" builds "%a%b%". That pattern matches any
		// text holding those characters in that order, with anything between them. A blank input
		// builds "%%", which matches everything, and null throws at trim().
		String[] temp = param.split("");
		String likeParam = "%";
		
		for( String s : temp )
			likeParam += s + "%";
		
		return likeParam;
	}

	/**
	 * Breaks ms into days, hours, minutes, seconds and milliseconds, and leaves out any part that
	 * is zero. For example, 90061001 gives "1天1小时1分1秒1毫秒", 60000 gives "1分", and 0 gives an empty
	 * string.
	 */
	public static String formatTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;
		
		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;
		
		StringBuffer sb = new StringBuffer();
		if(day > 0) {
			sb.append(day + "天");
		}
		if(hour > 0) {
			sb.append(hour + "小时");
		}
		if(minute > 0) {
			sb.append(minute + "分");
		}
		if(second > 0) {
			sb.append(second + "秒");
		}
		if(milliSecond > 0) {
			sb.append(milliSecond + "毫秒");
		}
		return sb.toString();
	}

	/**
	 * 短信验证码是否已作废：发送已超过30分钟，或已输错 Constant.MSGCODE_MAX_WRONG 次，需重新获取
	 */
	public static boolean isMsgCodeSpent(Date sendDate, Integer wrong) {
		// MSGCODE_VALIDITY is counted in seconds, so it is scaled to milliseconds before the
		// comparison. A null wrong counts as no wrong attempts, and a null sendDate throws.
		return new Date().getTime() - sendDate.getTime() > Constant.MSGCODE_VALIDITY * 1000
				|| (wrong != null && wrong >= Constant.MSGCODE_MAX_WRONG);
	}
}
