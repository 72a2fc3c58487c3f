/*
 * Holds the same application constants as BasicConstant, with identical names and values, plus
 * MSGCODE_VALIDITY and MSGCODE_MAX_WRONG for SMS codes. Those two make a code valid for 1800
 * seconds, which is 30 × 60 and matches the 30 minutes stated in the message, and void it after 5
 * wrong entries. The validity period is ten times the 180-second intervals (1800 / 180 = 10). The
 * class has no behaviour of its own; its values matter only where other code stores or compares
 * them.
 */
package net.pelvonia.oa.common.constant;

public class Constant {

	public static final String KEY_LOGIN_USER =  "currentUser";
	
	public static final String KEY_AJAX = "ajax";

	public static final String KEY_GOTIMEOUTPAGE = "gotimeoutpage";
	
    /**
     * The news codes 1, 5, 9 and 8 are not in order and must be matched exactly. They are int
     * values, while the vote modes below are Integer.
     */
    public static final int TYPE_NEWS_NEWS = 1;
    public static final int TYPE_NEWS_HR = 5;
    public static final int TYPE_NEWS_ABOUTCOM = 9;
    public static final int TYPE_NEWS_SD = 8;
	public static final int CODE_LOGIN_TIMEOUT = 805;
	
	//日期字符串格式：年
	public static final String DATEFORMAT_YEAR = "year";
	public static final String DATEFORMAT_MONTH = "month";
	public static final String DATEFORMAT_DAY = "day";
	
	//电子公示投票模式（0：匿名，1：短信，2：平台）
	public static final Integer ANONVOTEMODE = 0;
	/**
	 * These are Integer objects, so compare them with equals. The values 0, 1 and 2 correspond to
	 * the modes in the comment above.
	 */
	public static final Integer MSGVOTEMODE = 1;
	public static final Integer USERVOTEMODE = 2;
	
	//网站服务器地址
	public static final String IMG_WEB = "http://127.0.0.1:8080";
	public static final String BSESSIONID = "BSESSIONID";
	
	//代码生成器生成的csv文件
	public static final String CODE_NAME = "code_name";
	public static final String USER_NAME = "user_name";
	
    //系统配置项：组织树顶端组织id
    public static final String OTGDRID_TOPORGID = "1";
    //系统配置项：树无url路径标示
    public static final String OTGDRURL_UNDEFINED = "-";
    //系统配置项：查询组织下面的第一级术语url
    public static final String OTGDRURL_GETTERM = "/system/OrgTermGroupDeputy/getTermByOrgId.do";
	//系统配置项：查询术语下面的乡镇url
	public static final String OTGDRURL_GETGROUP = "/system/OrgTermGroupDeputy/getDeputyGroupByTermId.do";
	//系统配置项：查询乡镇下面的代表url
	public static final String OTGDRURL_GETDEPUTY = "/system/OrgTermGroupDeputy/getDeputyByGroupId.do";
    //系统配置项：查询代表url
    public static final String OTGDRURL_GETDEPUTYMSG = OTGDRURL_UNDEFINED;

    //系统配置项：组织icon
    public static final String OTGDRICON_ORGICON = "";
    //系统配置项：术语icon
    public static final String OTGDRICON_TERMICON = "kmebicon org";
    //系统配置项：根据组织查询的术语icon
    public static final String OTGDRICON_TOPTERMICON = "kmebicon org";
    //系统配置项：乡镇icon
    public static final String OTGDRICON_GROUPICON = "kmebicon dept";
    //系统配置项：代表icon
    public static final String OTGDRICON_DEPUTICON = "kmebicon people";

	//用户组:系统用户
	public static final String USERGROUPTYPE_SYSUSER = "系统用户";
	//用户组:代表
	public static final String USERGROUPTYPE_DEPUTY = "代表";

	//代表角色id，标识默认权限
	public static final String DEPUTYROLEID = "1";

    //基本信息验证码时间间隔（秒）
    public static final Integer BASEMSGUPDATE_MSGCODE_INTERVAL = 180;
	//忘记密码验证码时间间隔（秒）
	public static final Integer PASSWORD_MSGCODE_INTERVAL = 180;
	//短信验证码有效期（秒），短信中写明30分钟内有效
	public static final Integer MSGCODE_VALIDITY = 1800;
	//短信验证码输错该次数后作废，需重新获取
	public static final Integer MSGCODE_MAX_WRONG = 5;

	//用户登陆相关常量
	public static final String SESSION_MENUANDURLWITHUSER = "menuNavAndMenuUrl";//session中存储菜单url与用户相关的map的key
	/**
	 * These carry the same literals as UserUtils and BasicConstant. The session map needs the
	 * tree, the URL map and the privilege set under these inner keys for UserUtils to read them,
	 * so all three declarations must change together.
	 */
	public static final String SESSION_MENUANDURLWITHUSER_MENUNAV = "menuNav";//session中存储菜单url用户相关的map中菜单树的key
	public static final String SESSION_MENUANDURLWITHUSER_MENUURLANDIDMAP = "menuUrlIdMap";//session中存储菜单url与用户相关的map中menuUrl和id的map的key
	public static final String SESSION_MENUANDURLWITHUSER_PREVILEGECODESET = "previlegeCodeSet";
	/**
	 * A servlet-context key, so the list it names is shared across all sessions.
	 */
	public static final String SERVLETCONTEXT_ALLMENUURL = "allMenuUrl";

	//组织节点图标常量
	public static final String EASYTREEICON_USERGROUP = "kmebicon dept";
	public static final String EASYTREEICON_USERGROUP_SYSUSER = "kmebicon iconuser";
	public static final String EASYTREEICON_USERGROUP_DEPUTY = "kmebicon people";
	public static final String EASYTREEICON_ORG = "kmebicon org";
	/**
	 * Has the same value as EASYTREEICON_USERGROUP, so these two node kinds share one icon.
	 */
	public static final String EASYTREEICON_DEPT = "kmebicon dept";

	//日志类型常量
	public static final String LOGTYPE_ORGANIZATION = "1";//组织
	/**
	 * Log types run from "1" to "14" as strings, each used once. A new type needs an unused
	 * number, or it cannot be told apart by this value.
	 */
	public static final String LOGTYPE_USER = "2";//用户
	public static final String LOGTYPE_FILENOTIFICATION = "3";//文件通知
	public static final String LOGTYPE_DEPARTMENT = "4";//部门机构
	public static final String LOGTYPE_DEPUTY = "5";//代表
	public static final String LOGTYPE_DICTIONARY = "6";//字典
	public static final String LOGTYPE_TERM = "7";//人大的术语
	public static final String LOGTYPE_DEPUTYGROUP = "8";//代表组
	public static final String LOGTYPE_RECEPTION = "9";//群众接待
	public static final String LOGTYPE_ONLINESTUDY = "10";//在线学习
	public static final String LOGTYPE_PERFORMACTIVITY = "11";//履职活动
	public static final String LOGTYPE_REPORTACTIVITY = "12";//述职活动
	public static final String LOGTYPE_USER_LOGIN = "13";//用户登录
	public static final String LOGTYPE_SMSSEND = "14";//短信息发送

	//系统参数名常量
	//群众留言公开设置
	public static final String SYSPARA_DEPUYTREMARKPUBLIC = "群众留言公开设置";
	//代表接收群众留言设置
	public static final String SYSPARA_DEPUTYREV = "代表接收群众留言设置";
	
}
