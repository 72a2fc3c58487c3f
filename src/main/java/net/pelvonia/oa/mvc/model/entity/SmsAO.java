package net.pelvonia.oa.mvc.model.entity;

/**
 * 功能描述：短信类
 */

public class SmsAO {

	/** 状态：待发 */
	public static final String SMS_STATUS_INIT = "00";
	/** 状态：发送中 */
	public static final String SMS_STATUS_SENDING = "10";
	/** 状态：发送成功 */
	public static final String SMS_STATUS_SUCCESS = "90";

	/** 定时发送：及时 立刻发送 */
	public static final String SMS_TYPE_INS = "1";

}
