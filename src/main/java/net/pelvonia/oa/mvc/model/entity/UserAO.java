package net.pelvonia.oa.mvc.model.entity;

import java.io.Serializable;
import java.util.Date;

import net.pelvonia.oa.mvc.model.entity.gen.BaUser;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Login form object and session user. The inherited BaUser fields hold what a form posts
 * (userName, password, phone ...). After login only user, type, loginDate and loginIp are set;
 * getId, getName, getPhone and getUserPassword then read through the wrapped user.
 */
public class UserAO extends BaUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verifycode;

	private String loginIp;

	private String token;

	private String deviceType;

	private String password2;

	private String passwordConfirm;

	/** "user" or "deputy" */
	private String type;

	private Date loginDate;

	private Date verifycodeGentime;

	private String verifyStatus;

	/** wrong entries of verifycode so far */
	private int verifyWrong;

	private String organizationName;

	private BaUser user;

	/**
	 * The wrapped user's id, else the own id.
	 */
	@Override
	public String getId() {
		return user != null ? user.getId() : super.getId();
	}

	/**
	 * The wrapped user's real name, else the own one.
	 */
	public String getName() {
		return user != null ? user.getRealName() : getRealName();
	}

	/**
	 * The own phone, else the wrapped user's.
	 */
	@Override
	public String getPhone() {
		String phone = super.getPhone();
		if (phone == null && user != null) {
			return user.getPhone();
		}
		return phone;
	}

	/**
	 * The wrapped user's stored password hash.
	 */
	@JsonIgnore
	public String getUserPassword() {
		return user != null ? user.getPassword() : null;
	}

	/**
	 * The password posted by a form.
	 */
	@JsonIgnore
	@Override
	public String getPassword() {
		return super.getPassword();
	}

	@JsonIgnore
	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	@JsonIgnore
	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	@JsonIgnore
	public String getPasswordConfirm() {
		return passwordConfirm;
	}

	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	public Date getVerifycodeGentime() {
		return verifycodeGentime;
	}

	public void setVerifycodeGentime(Date verifycodeGentime) {
		this.verifycodeGentime = verifycodeGentime;
	}

	public String getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(String verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	@JsonIgnore
	public int getVerifyWrong() {
		return verifyWrong;
	}

	public void setVerifyWrong(int verifyWrong) {
		this.verifyWrong = verifyWrong;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public BaUser getUser() {
		return user;
	}

	public void setUser(BaUser user) {
		this.user = user;
	}
}
