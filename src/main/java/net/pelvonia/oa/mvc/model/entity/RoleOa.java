/*
 * Extends the generated role with a Boolean checked flag. The flag can be null as well as true or
 * false, and the no-arg constructor leaves it null. The other constructor copies six role fields.
 */
package net.pelvonia.oa.mvc.model.entity;

import net.pelvonia.oa.mvc.model.entity.gen.BaRole;

/**
 *        功能描述：角色分配扩展实体类
 */
public class RoleOa extends BaRole {
	private static final long serialVersionUID = 1L;

	/**
	 * role must not be null; only these six fields are copied.
	 */
	public RoleOa(BaRole role,Boolean checked) {
		setId(role.getId());
		setName(role.getName());
		setDescription(role.getDescription());
		setCode(role.getCode());
		setOrgId(role.getOrgId());
		setType(role.getType());
		this.checked=checked;
	}
	
	public RoleOa(){}

	/**
	 * 是否关联
	 */
	private Boolean checked;

	/**
	 * 获取 是否关联
	 * @return 是否关联
	 */
	public Boolean getChecked() {
		return checked;
	}

	/**
	 * 设置 是否关联
	 * @param checked 是否关联
	 */
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
}
