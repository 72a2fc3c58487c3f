package net.pelvonia.oa.mvc.model.entity;

/**
 *        常量类
 */
public class OrgDTO {
	/** 组织 */
	public final static String TYPE_ORG = "1";
	/** 部门 */
	public final static String TYPE_DEPT = "2";
	/** 人员 */
	public final static String TYPE_USER = "3";
	/** 顶级标记 */
	public  final static String ORGANIZATION_FLAG = "-1";
}
