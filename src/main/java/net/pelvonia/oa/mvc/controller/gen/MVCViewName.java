/*
 * Maps each named page to the view path string a controller hands to the MVC layer, so callers
 * pick a constant instead of typing a path. Each constant passes its path to the private
 * constructor, which stores it in viewName. toString returns that stored path, so printing or
 * concatenating a constant yields the path rather than the constant's name.
 */
package net.pelvonia.oa.mvc.controller.gen;

/**
 * Constant names follow the path. The leading slash is dropped, segments are upper-cased, hyphens
 * are removed and the remaining slashes become underscores, so a new entry should keep that scheme
 * to stay easy to find.
 */
public enum MVCViewName {
	/**
	 * Ordinals follow declaration order, so inserting or moving a constant changes ordinal() and
	 * compareTo for every constant after it. name() still gives CONTENT_BASE, while toString gives
	 * "/content/base".
	 */
	CONTENT_BASE("/content/base"),
	CONTENT_FORM("/content/form"),
	CONTENT_LIST("/content/list"),
	CORE_BA_ADMINPAGE("/core/ba/adminPage"),
	CORE_BA_BASEPAGE("/core/ba/basePage"),
	/**
	 * Worked example of the naming scheme: "/core/ba/department/dep-list" splits into core, ba,
	 * department and dep-list, and "dep-list" loses its hyphen. Upper-cased and joined by
	 * underscores, that gives CORE_BA_DEPARTMENT_DEPLIST.
	 */
	CORE_BA_DEPARTMENT_DEPLIST("/core/ba/department/dep-list"),
	CORE_BA_DEPARTMENT_OFFICELIST("/core/ba/department/office-list"),
	CORE_BA_DEPUTY_LIST("/core/ba/deputy/list"),
	CORE_BA_DEPUTYGROUP_LIST("/core/ba/deputygroup/list"),
	CORE_BA_EASYUI("/core/ba/easyui"),
	CORE_BA_EASYUIPAGE("/core/ba/easyuiPage"),
	CORE_BA_EXAM_SQUESTIONCREATE("/core/ba/exam/sQuestioncreate"),
	CORE_BA_EXAM_SQUESTIONEDIT("/core/ba/exam/sQuestionedit"),
	CORE_BA_EXAM_SSUBJECTDETAIL("/core/ba/exam/sSubjectdetail"),
	CORE_BA_EXAM_SSUBJECTLIST("/core/ba/exam/sSubjectlist"),
	CORE_BA_FILENOTIFICATION_FORM("/core/ba/filenotification/form"),
	CORE_BA_FILENOTIFICATION_LIST("/core/ba/filenotification/list"),
	CORE_BA_INDEX("/core/ba/index"),
	CORE_BA_IPLIMIT_IPLIMITLIST("/core/ba/IPlimit/IPlimitlist"),
	CORE_BA_JQUERYFILEUPLOAD("/core/ba/jqueryfileupload"),
	CORE_BA_KINDEDITOR("/core/ba/kindeditor"),
	CORE_BA_LOG_LOGALLANDSEARCHLIST("/core/ba/log/logallandsearchlist"),
	CORE_BA_LVZHI_FORM("/core/ba/lvzhi/form"),
	CORE_BA_LVZHI_LIST("/core/ba/lvzhi/list"),
	CORE_BA_MENU_MENU("/core/ba/menu/menu"),
	CORE_BA_MENU_MENUTEMP("/core/ba/menu/menutemp"),
	CORE_BA_MENU_ROLEMENUSET("/core/ba/menu/roleMenuSet"),
	CORE_BA_ORG_LIST("/core/ba/org/list"),
	/**
	 * Dropping the hyphen is what keeps this name apart from CORE_BA_ORG_LIST above.
	 * "/core/ba/org/list" ends in LIST, while "org-list" collapses to ORGLIST.
	 */
	CORE_BA_ORG_ORGLIST("/core/ba/org/org-list"),
	CORE_BA_PREVILEGE_LIST("/core/ba/previlege/list"),
	CORE_BA_PROPOSAL_FORM("/core/ba/proposal/form"),
	CORE_BA_PROPOSAL_LIST("/core/ba/proposal/list"),
	CORE_BA_PROPOSAL_LIST2("/core/ba/proposal/list2"),
	CORE_BA_ROLE_LIST("/core/ba/role/list"),
	CORE_BA_ROLE_ROLELIST("/core/ba/role/rolelist"),
	CORE_BA_SHUZHI_FORM("/core/ba/shuzhi/form"),
	CORE_BA_SHUZHI_LIST("/core/ba/shuzhi/list"),
	CORE_BA_STUDY_FORM("/core/ba/study/form"),
	CORE_BA_STUDY_LIST("/core/ba/study/list"),
	CORE_BA_SUGGESTION_FORM("/core/ba/suggestion/form"),
	CORE_BA_SUGGESTION_LIST("/core/ba/suggestion/list"),
	CORE_BA_SUGGESTION_LIST2("/core/ba/suggestion/list2"),
	CORE_BA_SUPERUSER_SUPERUSERLIST("/core/ba/superUser/superUserList"),
	CORE_BA_SYSTEM_ONLINEUSERLIST("/core/ba/system/onlineuserlist"),
	CORE_BA_SYSTEM_SYSTEMINFO("/core/ba/system/systeminfo"),
	CORE_BA_SYSTEMPARAM_SYSTEMPARAMLIST("/core/ba/systemParam/systemparamlist"),
	CORE_BA_TERM_LIST("/core/ba/term/list"),
	CORE_BA_TEST("/core/ba/test"),
	CORE_BA_USER_LIST("/core/ba/user/list"),
	CORE_BA_USER_USERCHOOSE("/core/ba/user/user-choose"),
	CORE_BA_USER_USERLIST("/core/ba/user/user-list"),
	CORE_BA_USER_USERMANAGE("/core/ba/user/user-manage"),
	CORE_BA_USER_USERBASEMSG("/core/ba/user/userBaseMsg"),
	CORE_BA_USERGROUP_USERGROUP("/core/ba/userGroup/userGroup"),
	CORE_BA_USERROLE_USERROLELIST("/core/ba/userrole/userrole-list"),
	/**
	 * Underscores already inside a path segment stay in the name, so "back_page" yields BACK_PAGE.
	 * The name alone then no longer shows where one path segment ends and the next begins.
	 */
	CORE_BA_VOTE_BACK_PAGE_ANALYSIS_VOTELIST("/core/ba/vote/back_page/analysis/voteList"),
	// 投票编辑
	CORE_BA_VOTE_BACK_PAGE_VOTE_EDITFORM("/core/ba/vote/back_page/vote/editForm"),
	// 列表
	CORE_BA_VOTE_BACK_PAGE_VOTE_LIST("/core/ba/vote/back_page/vote/list"),
	// 列表
	CORE_BA_VOTE_BACK_PAGE_VOTEACTOR_LIST("/core/ba/vote/back_page/voteActor/list"),
	// 列表
	CORE_BA_VOTE_BACK_PAGE_VOTEHISTORY_LIST("/core/ba/vote/back_page/voteHistory/list"),
	// 列表
	CORE_BA_VOTE_BACK_PAGE_VOTEOPTION_LIST("/core/ba/vote/back_page/voteOption/list"),
	// 列表
	CORE_BA_VOTE_BACK_PAGE_VOTETYPE_LIST("/core/ba/vote/back_page/voteType/list"),
	// 基础
	CORE_BA_VOTE_FRONT_PAGE_BASE("/core/ba/vote/front_page/base"),
	// 投票首页
	CORE_BA_VOTE_FRONT_PAGE_LISTVOTE("/core/ba/vote/front_page/listVote"),
	// 选项页
	CORE_BA_VOTE_FRONT_PAGE_LISTVOTEOPTION("/core/ba/vote/front_page/listVoteOption"),
	// 身份验证页面
	CORE_BA_VOTE_FRONT_PAGE_LOGIN("/core/ba/vote/front_page/login"),
	// 通知
	CORE_BA_VOTE_FRONT_PAGE_MISSMSG("/core/ba/vote/front_page/missMsg"),
	// 过票
	CORE_BA_VOTE_FRONT_PAGE_OVERVOTENUM("/core/ba/vote/front_page/overVoteNum"),
	// 列表
	CORE_BA_VOTE_FRONT_PAGE_VOTE_LIST("/core/ba/vote/front_page/vote/list"),
	CORE_BA_VOTE_FRONT_PAGE_VOTEOPTION_LIST("/core/ba/vote/front_page/voteOption/list"),
	CORE_BA_VOTE_VOTEBASE("/core/ba/vote/voteBase"),
	CORE_BA_VOTE_VOTEINDEX("/core/ba/vote/voteIndex"),
	CORE_COMMON_404("/core/common/404"),
	CORE_COMMON_500("/core/common/500"),
	CORE_COMMON_BASEPAGE("/core/common/basePage"),
	CORE_COMMON_PREVILDENY("/core/common/previl-deny"),
	CORE_COMMON_PREVIL("/core/common/previl"),
	CORE_COMMON_PUREBASEPAGE("/core/common/pureBasePage"),
	CORE_COMMON_STATICMACRO("/core/common/staticMacro"),
	DEPUTY_DEPUTYDETAIL("/deputy/deputy-detail"),
	DEPUTY_DEPUTYEDIT("/deputy/deputy-edit"),
	DEPUTY_DEPUTYLIST("/deputy/deputy-list"),
	DEPUTY_DEPUTYPRESENT("/deputy/deputy-present"),
	DEPUTY_DEPUTYSTATISTICS("/deputy/deputy-statistics"),
	DEPUTYGROUP_DGLIST("/deputyGroup/dg-list"),
	DEPUTYGROUP_INDEX("/deputyGroup/index"),
	DICTIONARY_LIST("/dictionary/list"),
	DICTIONARYTYPE_INDEX("/dictionaryType/index"),
	DICTIONARYTYPE_LIST("/dictionaryType/list"),
	/**
	 * Similar pages exist under two roots: ERRORS_404 maps to "/errors/404" and CORE_COMMON_404
	 * maps to "/core/common/404". Picking one constant over the other selects a different view
	 * path.
	 */
	ERRORS_403("/errors/403"),
	ERRORS_404("/errors/404"),
	ERRORS_500("/errors/500"),
	ERRORS_ERROR("/errors/error"),
	FILENOTIFICATION_ADD("/filenotification/add"),
	FILENOTIFICATION_CONTENT("/filenotification/content"),
	FILENOTIFICATION_INDEX("/filenotification/index"),
	FILENOTIFICATION_USERCONTENT("/filenotification/user-content"),
	FILENOTIFICATION_USER("/filenotification/user"),
	FILEUPLOAD_PICBATCHUPLOAD("/fileupload/picBatchUpload"),
	FILEUPLOAD_UPLOAD("/fileupload/upload"),
	FORGETPASSWORD("/forgetPassword"),
	HIGHPWD("/highpwd"),
	HOMEPAGE("/homepage"),
	INDEX("/index"),
	LOGIN_LOGIN("/login/login"),
	LOGIN_PERSON("/login/person"),
	LOGIN_PERSONFORM("/login/personform"),
	/**
	 * A single-segment path such as "/login" gets a one-word name, so it sits beside LOGIN_LOGIN
	 * ("/login/login") without a clash.
	 */
	LOGIN("/login"),
	LVZHI_DEPUTY_DEPUTYLIST("/lvzhi/deputy/deputy-list"),
	LVZHI_RECEPTION_BACK_MANAGE_RECEPTION("/lvzhi/reception/back/manage/reception"),
	LVZHI_RECEPTION_BACK_MANAGE_RECEPTIONMANAGE("/lvzhi/reception/back/manage/receptionManage"),
	LVZHI_RECEPTION_BACK_MANAGE_RECEPTION_ADD("/lvzhi/reception/back/manage/reception_add"),
	LVZHI_RECEPTION_BACK_MANAGE_RECEPTION_DEPUTYS("/lvzhi/reception/back/manage/reception_deputys"),
	LVZHI_RECEPTION_BACK_MANAGE_RECEPTION_DETAIL("/lvzhi/reception/back/manage/reception_detail"),
	LVZHI_RECEPTION_BACK_RECEPTION_RECEPTION("/lvzhi/reception/back/reception/reception"),
	LVZHI_RECEPTION_BACK_RECEPTION_RECEPTION_ANSWER("/lvzhi/reception/back/reception/reception_answer"),
	LVZHI_RECEPTION_BACK_RECEPTION_RECEPTION_DETAIL("/lvzhi/reception/back/reception/reception_detail"),
	LVZHI_RECEPTION_BACK_RECEPTION_RECEPTION_QUESTIONDETAIL("/lvzhi/reception/back/reception/reception_questionDetail"),
	LVZHI_RECEPTION_FRONT_RECEPTION("/lvzhi/reception/front/reception"),
	LVZHI_RECEPTION_FRONT_RECEPTIONACTIVITY("/lvzhi/reception/front/receptionActivity"),
	LVZHI_RECEPTION_FRONT_RECEPTION_ASK("/lvzhi/reception/front/reception_ask"),
	LVZHI_RECEPTION_FRONT_RECEPTION_DETAIL("/lvzhi/reception/front/reception_detail"),
	LVZHI_REPORT_EDITREPORTACTIVITY("/lvzhi/report/editReportActivity"),
	LVZHI_REPORT_REPORTACTIVITY("/lvzhi/report/reportActivity"),
	/**
	 * Letter case in the path is stored and returned exactly as written, capitals included,
	 * although most other paths here are lower case.
	 */
	OPINIONBANK_OPINIONBANKLIST("/OpinionBank/OpinionBankList"),
	OPINIONOFMESSAGE_CONTENT("/OpinionOfMessage/content"),
	OPINIONOFMESSAGE_OPINIONOFMESSAGELIST("/OpinionOfMessage/OpinionOfMessageList"),
	PHONE_INDEX_INDEX("/phone/index/index"),
	PHONE_LOGIN_FINDPWD("/phone/login/findpwd"),
	PHONE_LOGIN_INDEX("/phone/login/index"),
	PHONE_LOGIN_PWD("/phone/login/pwd"),
	PHONE_LVZHI_JIEFANG_LIST("/phone/lvzhi/jiefang_list"),
	QUESTIONNAIRE_ADMINPAGE("/questionnaire/adminPage"),
	QUESTIONNAIRE_BASEPAGE("/questionnaire/basePage"),
	QUESTIONNAIRE_QUESTION_BASE("/questionnaire/question/base"),
	QUESTIONNAIRE_QUESTION_FORM("/questionnaire/question/form"),
	QUESTIONNAIRE_QUESTION_LIST("/questionnaire/question/list"),
	ROLE_ROLELIST("/role/rolelist"),
	SETPASSWORD("/setPassword"),
	SMSNOTIFICATION_SMSNOTIFICATIONLIST("/SmsNotification/smsnotificationlist"),
	SMSNOTIFICATION_SMSNOTIFICATIONSAVE("/SmsNotification/smsnotificationsave"),
	TERM_INDEX("/term/index"),
	TERM_TERMLIST("/term/term-list");

	/**
	 * Holds the path passed in for each constant. Only the private constructor assigns it, so it
	 * stays fixed for the constant's life. Every path listed starts with a slash and has no file
	 * extension.
	 */
	private String viewName;

	/**
	 * Runs once per constant during class initialization. The argument is stored as given, with no
	 * check for null or for a path already used by another constant.
	 */
	private MVCViewName(String viewName) {
		this.viewName = viewName;
	}

	/**
	 * With this override, string concatenation and String.valueOf yield the path; for example,
	 * CORE_COMMON_500 prints "/core/common/500". Code that needs the constant's own name must call
	 * name(). MVCViewName.valueOf("/core/common/500") finds no constant, because enum lookup is by
	 * name.
	 */
	@Override
	public String toString() {
		return viewName;
	}

}
