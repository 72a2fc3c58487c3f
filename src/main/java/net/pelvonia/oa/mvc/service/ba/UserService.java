/*
 * Manages user accounts through the user and organization mappers: it creates, edits, enables or
 * disables, deletes and lists users, changes and resets passwords, and logs users in by filling
 * the HTTP session with user, organization and department tokens. Two SMS code flows keep a UserAO
 * record in the session, each under its own key. getSmsCode supplies the code that fixedDeputy and
 * fixedPwd check for the logged-in user. getVerifyCode, verifySmsCode and fixedPwdForFindPwdPhone
 * must run in that order to recover a password by phone. Passwords are stored as MD5 hex digests,
 * and most user changes are written to the log service as JSON snapshots of the row before and
 * after.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.core.data.json.JsonMapper;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.listener.OnlineUserListener;
import net.pelvonia.oa.mvc.model.dao.gen.BaOrganizationMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganizationExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserExample;
import net.pelvonia.oa.mvc.utils.RandomCharAndNum;
import net.pelvonia.oa.mvc.utils.CommonUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UserService {

    /**
     * Mapper for user rows; most queries here are built as BaUserExample criteria and passed to
     * it.
     */
    @Resource
    private BaUserMapper userMapper;
    /**
     * Mapper for organization rows, used both for company-level units and for departments, which
     * are told apart by their type field.
     */
    @Resource
    private BaOrganizationMapper orgMapper;

    /**
     * Session that holds the SMS code records, the login tokens and the online-user listener
     * attribute written by this service.
     */
    @Resource
    private HttpSession session;
    @Resource
    private UserUtils userUtil;

    @Resource
    private SmsService smsService;

    @Resource
    private LogServiceImpl logSerive;

    /**
     * Plain initial password from configuration; it is MD5-hashed before storing, both for new
     * users in save and in resetPassword.
     */
    @Value("${initPassword}")
    private String initPassword;

    /**
     * Sort order given to a new user in save when the submitted row has none.
     */
    @Value("${initUserOrderby}")
    private int initUserOrderby;

    /**
     * When this is "1", loginValidateUser limits login by IP address, but only for users whose
     * user type is 999.
     */
    @Value("${iplimit}")
    private String iplimit;

    @Value("${highpwd}")
    private String highpwd;
    private Logger LOGGER = Logger.getLogger(UserService.class);

    @Resource
    private SystemInitService systemInitService;
    /**
     * Session key for the code record that guards profile edits and password changes of the
     * logged-in user.
     */
    private final static String SES_ATTR_SMSCODE = "kmeb_fixpwd_code";
    /**
     * Session key for the code record of the forgotten-password flow, which works without a login
     * and is tied to a phone number.
     */
    private final static String SES_ATTR_VERIFYCODE = "kmeb_fixpwdverify_code";

    /**
     * 获取验证码数据
     */
    public void getSmsCode() {

        // Reads the current record so that repeated requests can reuse an unexpired code instead
        // of sending a new SMS each time.
        UserAO cur = (UserAO) session.getAttribute(SES_ATTR_SMSCODE);

        // A new code is made only when there is none or the old one is more than 50,000 ms old.
        // For example, a code made at 0 ms is replaced by a request at 50,001 ms or later; a
        // request at 20,000 ms does nothing.
        if (cur == null || (cur != null && (cur.getVerifycodeGentime().getTime() + 50000 < (new Date()).getTime()))) {
            // The code is four characters long and is lowercased, so the checks that lowercase the
            // user's input accept it in any case.
            String code = RandomCharAndNum.getRandomCharAndNumr(4, false).toLowerCase();
            // A fresh record is built instead of reusing the old one, so nothing from the previous
            // code, such as its wrong-entry count, carries over.
            cur = new UserAO();
            cur.setVerifycode(code);
            cur.setVerifycodeGentime(new Date());
            session.setAttribute(SES_ATTR_SMSCODE, cur);
            LOGGER.error("您修改个人信息的验证码已生成");
            String preContent = "您修改个人信息的验证码为：" + code;
            String sufContent = "（30分钟内有效，如非本人操作，请忽略此信息）";
            // The SMS goes to the phone stored for the logged-in user, so this call needs an
            // active login.
            smsService.sendSms(userUtil.getCurrentUser().getPhone(), preContent + sufContent, null);
        }

    }

    /**
     * 刷新当前session用户.
     */
    public void refreshCurrentSessionUser() {
        UserAO userao = userUtil.getCurrentUser();
        // Sessions of type "deputy" keep their token as it is; any other type has its user row
        // reloaded by id, so edits saved to the database show up in the session.
        if (!"deputy".equals(userao.getType())) {
            userao.setUser(userMapper.selectByPrimaryKey(userao.getId()));
        }
        // The token is written back under the same key that login uses.
        session.setAttribute("kmeb_user_token", userao);
    }

    /**
     * 修复有权限的人员个人信息.
     *
     * @param data
     * @return
     */
    public ServiceResult<String> fixedDeputy(UserAO data) {
        ServiceResult<String> ret = new ServiceResult<String>();
        ret.setSucceed(false);
        // The record was created by getSmsCode; without it, the code check below fails.
        UserAO cur = (UserAO) session.getAttribute(SES_ATTR_SMSCODE);

        //超过30分钟或输错次数过多的验证码作废，需重新获取
        if (cur != null && CommonUtil.isMsgCodeSpent(cur.getVerifycodeGentime(), cur.getVerifyWrong())) {
            session.removeAttribute(SES_ATTR_SMSCODE);
            ret.setMsg("验证码已失效，请重新获取");
            return ret;
        }
        // The input is lowercased to match the stored code. Each miss adds one to the wrong-entry
        // count kept on the session record, and the spent check reads that count on the next
        // attempt.
        if (cur == null || data == null || data.getVerifycode() == null ||
                !cur.getVerifycode().equals(data.getVerifycode().toLowerCase())) {
            if (cur != null) {
                cur.setVerifyWrong(cur.getVerifyWrong() + 1);
            }
            ret.setMsg("验证码不正确");
            return ret;
        }

        UserAO currentUser = userUtil.getCurrentUser();

        // Deputy sessions pass the code check but have nothing written to the database; the method
        // still reports success for them.
        if (!"deputy".equals(currentUser.getType())) {
            if (StringUtils.isBlank(data.getUser().getPhone())) {
                ret.setMsg("手机号码不能为空");
                return ret;
            }
            //只写个人信息表单所改的字段
            BaUser user = new BaUser();
            // Only name, phone and email are copied onto an otherwise empty row, so the selective
            // update leaves every other column as it is. The id comes from the session, not from
            // the submitted data.
            user.setId(currentUser.getId());
            user.setRealName(data.getUser().getRealName());
            user.setPhone(data.getUser().getPhone());
            user.setEmail(data.getUser().getEmail());
            userMapper.updateByPrimaryKeySelective(user);
        }

        //逻辑完成
        ret.setSucceed(true);
        //刷新用户token
        refreshCurrentSessionUser();
        return ret;
    }

    /**
     * 获取短信验证码
     *
     * @return
     */
    public ServiceResult<String> getVerifyCode(String phone) {
        ServiceResult<String> ret = new ServiceResult<String>();
        // An unknown phone is rejected before any code is generated or sent.
        if (getUserByPhone(phone) == null) {
            ret.setSucceed(false);
            ret.setMsg("系统不存在该手机号。");
            return ret;
        }

        UserAO cur = (UserAO) session.getAttribute(SES_ATTR_VERIFYCODE);

        // Uses the same 50,000 ms rule as getSmsCode, so repeated requests within that window send
        // nothing new.
        if (cur == null || (cur != null && (cur.getVerifycodeGentime().getTime() + 50000 < (new Date()).getTime()))) {
            String code = RandomCharAndNum.getRandomCharAndNumr(4, false).toLowerCase();
            if (cur == null) {
                cur = new UserAO();
            }
            // The existing record object is reused, so the new code, time, phone, status and
            // wrong-entry count must all be reset below.
            cur.setVerifycode(code);
            cur.setVerifycodeGentime(new Date());
            // The phone is kept on the record. fixedPwdForFindPwdPhone later updates the rows
            // matching this phone, not any phone sent with the new password.
            cur.setPhone(phone);
            // Clearing the status means a "pass" earned for an earlier code or phone does not
            // carry over to the new one.
            cur.setVerifyStatus(null);
            cur.setVerifyWrong(0);
            session.setAttribute(SES_ATTR_VERIFYCODE, cur);
            LOGGER.error("找回密码短信验证码已生成");
            String preContent = "您修改个人密码的验证码为：" + code;
            String sufContent = "（30分钟内有效，如非本人操作，请忽略此信息）";
            smsService.sendSms(phone, preContent + sufContent, null);
        }

        return ret;
    }

    /**
     * 校验短信验证码
     *
     * @param code
     * @return
     */
    public ServiceResult<String> verifySmsCode(String code) {
        ServiceResult<String> ret = new ServiceResult<String>();
        ret.setSucceed(false);
        UserAO cur = (UserAO) session.getAttribute(SES_ATTR_VERIFYCODE);
        //超过30分钟或输错次数过多的验证码作废，需重新获取
        if (cur != null && CommonUtil.isMsgCodeSpent(cur.getVerifycodeGentime(), cur.getVerifyWrong())) {
            session.removeAttribute(SES_ATTR_VERIFYCODE);
            ret.setMsg("验证码已失效，请重新获取");
            return ret;
        }
        // The input is lowercased to match the stored code. A miss adds one to the wrong-entry
        // count on the session record.
        if (cur == null || !cur.getVerifycode().equals(code.toLowerCase())) {
            if (cur != null) {
                cur.setVerifyWrong(cur.getVerifyWrong() + 1);
            }
            ret.setMsg("验证码不正确");
            return ret;
        }
        // The "pass" status is the only thing fixedPwdForFindPwdPhone checks about the code, so
        // this step must succeed before a password can be reset.
        cur.setVerifyStatus("pass");
        ret.setSucceed(true);
        return ret;
    }

    /**
     * 找回密码修复密码
     *
     * @param data
     * @return
     */
    public ServiceResult<String> fixedPwdForFindPwdPhone(UserAO data) {
        ServiceResult<String> ret = new ServiceResult<String>();
        ret.setSucceed(false);
        if (data == null) {
            ret.setMsg("实例为空");
            return ret;
        }
        UserAO cur = (UserAO) session.getAttribute(SES_ATTR_VERIFYCODE);
        // Accepts only a record that verifySmsCode has marked "pass". The code itself is not
        // compared again here.
        if (cur == null || !"pass".equals(cur.getVerifyStatus())) {
            ret.setMsg("验证码不正确。");
            return ret;
        }
        //只能是数字与字符串
        String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,50}$";
        // The lookaheads reject passwords made only of digits or only of letters, and the class
        // allows only ASCII letters and digits, 6 to 50 characters long. For example, "abc123"
        // passes, while "123456", "abcdef" and "ab12" fail.
        boolean matches = data.getPassword().matches(reg);
        if (!matches) {
            ret.setMsg("请输入数字与字符串组成的6位以上密码！");
            return ret;
        }
        // The password is stored as an MD5 hex digest, which is the same form that
        // loginValidateUser compares against.
        String password = DigestUtils.md5Hex(data.getPassword());
        BaUserExample ue = new BaUserExample();
        // Every row whose phone equals the verified phone on the session record is updated. The
        // selective update writes only the password column.
        ue.createCriteria().andPhoneEqualTo(cur.getPhone());
        BaUser user = new BaUser();
        user.setPassword(password);
        userMapper.updateByExampleSelective(user,ue);
        ret.setSucceed(true);
        ret.setMsg("成功啦！");
        return ret;
    }

    /**
     * 修复密码
     *
     * @param data
     * @return
     */
    public ServiceResult<String> fixedPwd(UserAO data) {
        ServiceResult<String> ret = new ServiceResult<String>();
        ret.setSucceed(false);
        if (data == null) {
            ret.setMsg("实例为空");
            return ret;
        }
        // Uses the profile-edit record from getSmsCode, not the forgotten-password record.
        UserAO cur = (UserAO) session.getAttribute(SES_ATTR_SMSCODE);
        //超过30分钟或输错次数过多的验证码作废，需重新获取
        if (cur != null && CommonUtil.isMsgCodeSpent(cur.getVerifycodeGentime(), cur.getVerifyWrong())) {
            // An expired or overused code is removed so that a new one must be requested.
            session.removeAttribute(SES_ATTR_SMSCODE);
            ret.setMsg("验证码已失效，请重新获取");
            return ret;
        }
        // A blank input is rejected. Both sides are lowercased before comparing, and each miss
        // raises the wrong-entry count on the session record.
        if (cur == null || StringUtils.isBlank(data.getVerifycode()) || (!data.getVerifycode().toLowerCase().equals(cur.getVerifycode().toLowerCase()))) {
            if (cur != null) {
                cur.setVerifyWrong(cur.getVerifyWrong() + 1);
            }
            ret.setMsg("验证码不正确。");
            return ret;
        }
        // Once the code matches, the password rules and the update are the same as for a change
        // made without an SMS code.
        return fixedPwdGeneral(data);

    }

    /**
     * 普通校验
     *
     * @param data
     * @return
     */
    public ServiceResult<String> fixedPwdGeneral(UserAO data) {
        ServiceResult<String> ret = new ServiceResult<String>();
        ret.setSucceed(false);
        //只能是数字与字符串
        String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,50}$";
        // Same password rule as fixedPwdForFindPwdPhone: 6 to 50 ASCII letters and digits, with at
        // least one of each.
        boolean matches = data.getPassword().matches(reg);
        if (!matches) {
            ret.setMsg("请输入数字与字符串组成的6位以上密码！");
            return ret;
        }
        String password = DigestUtils.md5Hex(data.getPassword());
        UserAO currentUser = userUtil.getCurrentUser();
        // Only sessions of type "user" update the database. For other types the success message is
        // still set, but the result keeps succeed false.
        if (currentUser.getType().equals("user")) {
            BaUser baUser = new BaUser();
            baUser.setId(currentUser.getId());
            baUser.setPassword(password);
            userMapper.updateByPrimaryKeySelective(baUser);
            // The row is reloaded after the update, so the session token holds the stored hash.
            currentUser.setUser(userMapper.selectByPrimaryKey(currentUser.getId()));
            session.setAttribute("kmeb_user_token", currentUser);
            ret.setSucceed(true);
        }
        ret.setMsg("成功啦！");
        return ret;
    }

    /**
     * 通过id获得用户
     *
     * @param id 用户的id
     * @return 用户实例
     */
    public BaUser getUserById(String id) {
        return userMapper.selectByPrimaryKey(id);
    }

    /**
     * 保存一个用户实例
     *
     * @param data 用户实例
     * @return
     */
    public ServiceResult<BaUser> save(BaUser data) {
        ServiceResult<BaUser> ret = new ServiceResult<BaUser>();
        // A null row throws instead of returning a failed result; the blank name and phone checks
        // below return messages instead.
        if (data == null) {
            throw new RuntimeException("Null Previlege instance for save");
        }
        if (StringUtils.isBlank(data.getUserName())) {
            ret.setSucceed(false);
            ret.setMsg("用户名不能为空");
            return ret;
        }
        if (StringUtils.isBlank(data.getPhone())) {
            ret.setSucceed(false);
            ret.setMsg("手机号码不能为空");
            return ret;
        }
        // An empty id means a new user; otherwise the row with that id is updated.
        if (StringUtils.isEmpty(data.getId())) {

            BaUserExample baUserExample = new BaUserExample();
            baUserExample.createCriteria().andUserNameEqualTo(data.getUserName());
            // On insert, the user name must not be used by any existing row.
            if (userMapper.countByExample(baUserExample) > 0) {
                ret.setSucceed(false);
                ret.setMsg("用户名已被占用！");
            } else {

                // clear drops the user-name criteria, so the phone count below is not ANDed with
                // the name condition.
                baUserExample.clear();
                baUserExample.createCriteria().andPhoneEqualTo(data.getPhone());

                if (userMapper.countByExample(baUserExample) > 0) {
                    ret.setSucceed(false);
                    ret.setMsg("手机号码已被占用！");
                } else {

                    // New users get a UUID id and the hashed initial password. Any password sent
                    // in the submitted data is overwritten.
                    data.setId(AppUtil.getUUID());
                    data.setPassword(DigestUtils.md5Hex(initPassword));
                    if (null == data.getOrderby()) {
                        data.setOrderby(initUserOrderby);
                    }
                    // User type 1 is the type that the department and organization user lists
                    // filter on.
                    data.setUserType(1);
                    data.setCreateTime(new Date());

                    //维护组织机构id
                    if (StringUtils.isNotBlank(data.getDeptId())) {
                        // The org id is copied from the department row, so a new user's org always
                        // follows its department.
                        BaOrganization organization = orgMapper.selectByPrimaryKey(data.getDeptId());
                        data.setOrgId(organization.getOrgId());
                    } else {
                        // A department is required for a new user. A missing one throws instead of
                        // returning a message.
                        throw new RuntimeException("null deptId to save!");
                    }
                    // The insert is followed by a log entry holding a JSON copy of the new row.
                    userMapper.insertSelective(data);

                    //记录日志
                    logSerive.save(data.getId(),
                            Constant.LOGTYPE_USER, "添加人员(" + data.getRealName() + ")",
                            JsonMapper.buildNormalMapper().toJson(data),
                            null
                    );
                }
            }

        } else {


            BaUserExample baUserExample = new BaUserExample();
            // On update, the row's own id is excluded, so a user may keep its current name and
            // phone.
            baUserExample.createCriteria().andUserNameEqualTo(data.getUserName()).andIdNotEqualTo(data.getId());
            if (userMapper.countByExample(baUserExample) > 0) {
                ret.setSucceed(false);
                ret.setMsg("用户名已被占用！");
            } else {
                baUserExample.clear();
                baUserExample.createCriteria().andPhoneEqualTo(data.getPhone()).andIdNotEqualTo(data.getId());

                if (userMapper.countByExample(baUserExample) > 0) {
                    ret.setSucceed(false);
                    ret.setMsg("手机号码已被占用！");
                } else {

                    // The original row is read before the update so that the log can hold both the
                    // old and the new state.
                    BaUser originalUser = userMapper.selectByPrimaryKey(data.getId());
                    // Selective update: fields left null in the submitted data keep their stored
                    // values.
                    userMapper.updateByPrimaryKeySelective(data);

                    //记录日志
                    logSerive.save(data.getId(),
                            Constant.LOGTYPE_USER, "修改人员(" + data.getRealName() + ")",
                            JsonMapper.buildNormalMapper().toJson(originalUser),
                            JsonMapper.buildNormalMapper().toJson(data)
                    );


                }
            }

        }
        // The submitted row is returned even when a name or phone conflict was reported.
        ret.setData(data);
        return ret;
    }

    /**
     * 向上查找部门所属的机构（类型"1"为机构，"2"为部门）
     */
    private BaOrganization getOrganizationByDeptId(String deptId) {

        // Climbs the parent chain: a type "2" row recurses to its parent until a type "1" row is
        // found. For example, department D2 whose parent D1 has parent unit O returns O. A missing
        // row, a blank parent or any other type returns null.
        BaOrganization org = orgMapper.selectByPrimaryKey(deptId);

        if (org == null) {
            return null;
        }
        if ("1".equals(org.getType())) {
            return org;
        } else {
            if ("2".equals(org.getType())) {
                if (StringUtils.isNotBlank(org.getParentId())) {
                    return getOrganizationByDeptId(org.getParentId());
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * 用户登录
     *
     * @param data
     * @return
     */
    public ServiceResult<Boolean> loginValidate(UserAO data, boolean isverifyCode) {
        ServiceResult<Boolean> ret = new ServiceResult<Boolean>(false);
        ret.setSucceed(false);
        if (data == null || StringUtils.isEmpty(data.getUserName()) || StringUtils.isEmpty(data.getPassword())) {
            ret.setMsg("用户名或者密码不能为空");
            return ret;
        } else {

            // When the code is required, a blank or different value is rejected. The input is
            // lowercased and compared with the code that UserUtils keeps for the session.
            // Otherwise control passes to loginValidateUser.
            if (isverifyCode && ((StringUtils.isBlank(data.getVerifycode()) || (!(data.getVerifycode().toLowerCase()).equals(userUtil.getVerifyCode())))))//验证码错误
            {

                ret.setMsg("验证码不正确");
                return ret;
            }


            //登录检查

            return loginValidateUser(data);

        }
    }

    /**
     * 用户表登录
     *
     * @param data
     */
    public ServiceResult<Boolean> loginValidateUser(UserAO data) {

        ServiceResult<Boolean> ret = new ServiceResult<Boolean>(false);
        ret.setSucceed(false);
        if (data == null || StringUtils.isEmpty(data.getUserName()) || StringUtils.isEmpty(data.getPassword())) {
            ret.setMsg("用户名或者密码不能为空");
            return ret;
        } else {
            // The login name may be a user name, a phone or an email: three ORed criteria groups
            // match any one of them.
            BaUserExample ue = new BaUserExample();
            ue.createCriteria().andUserNameEqualTo(data.getUserName());
            ue.or().andPhoneEqualTo(data.getUserName());
            ue.or().andEmailEqualTo(data.getUserName());
            List<BaUser> userList = userMapper.selectByExample(ue);

            //用户不存在
            if (CollectionUtils.isEmpty(userList)) {
                ret.setMsg("用户不存在！");
            } else {
                // When several rows match, the first row returned is used.
                BaUser u = userList.get(0);

                //判断是否已经被停用
                if (!"1".equals(u.getIsActive())) {
                    ret.setMsg("您的账户已被停用，暂时不能登陆系统。");
                    return ret;
                }

                String password = DigestUtils.md5Hex(data.getPassword());
                // Login needs both a matching MD5 hash and a non-blank org id. A user without an
                // org id gets the same wrong-password message.
                if (password.equals(u.getPassword()) && StringUtils.isNotBlank(u.getOrgId())) { //密码正确
                    //如果是限制ip登录
                    if ("1".equals(iplimit)) {
                        if (u.getUserType() != null && 999 == u.getUserType().intValue()) {
                            Set<String> ips = systemInitService.getIpLimits();
                            if (!CollectionUtils.isEmpty(ips)) {
                                if (!ips.contains(data.getLoginIp())) {
                                    ret.setMsg("您不能以当前IP地址登录系统");
                                    return ret;
                                }
                            }
                        }

                    }
                    // Invalidating first throws away everything in the old session, including
                    // pending SMS code records, before the new tokens are written.
                    session.invalidate();

                    ret.setMsg("验证成功");
                    ret.setSucceed(true);

                    //单独用户的session激活
                    UserAO userao = new UserAO();
                    userao.setUser(u);
                    userao.setType("user");
                    userao.setLoginDate(new Date());
                    userao.setLoginIp(data.getLoginIp());
                    session.setAttribute("kmeb_user_token", userao);
                    session.setAttribute("currentUser", userao);

                    //激活机构组织
                    BaOrganization org = getOrganizationByDeptId(u.getDeptId());
                    if (org == null) {
                        org = getOrganizationByDeptId(u.getOrgId());
                    }
                    session.setAttribute("kmeb_org_token", org);

                    //激活机构部门
                    if (StringUtils.isNotBlank(u.getDeptId())) {
                        // The department token is the user's own department row, not the unit
                        // found above.
                        session.setAttribute("kmeb_dept_token", orgMapper.selectByPrimaryKey(u.getDeptId()));
                    }

                    // The listener object is kept in the session together with the user record and
                    // the log service.
                    session.setAttribute("currentUserListener", new OnlineUserListener(userao, logSerive));

                } else {
                    ret.setMsg("密码不正确");
                }
            }
            return ret;
        }
    }

    /**
     * 删除一个用户
     *
     * @param id 用户id
     * @return
     */
    public ServiceResult<String> delete(String id) {
        ServiceResult<String> ret = new ServiceResult<String>();
        // An empty id throws instead of returning a failed result.
        if (StringUtils.isEmpty(id)) {
            throw new RuntimeException("Null   id for delete");
        }

        //记录日志的逻辑
        BaUser user = userMapper.selectByPrimaryKey(id);

        // The row is read before deletion because the log entry needs its name and a JSON copy of
        // it.
        userMapper.deleteByPrimaryKey(id);

        //记录日志
        logSerive.save(user.getId(),
                Constant.LOGTYPE_USER, "删除人员(" + user.getRealName() + ")",
                JsonMapper.buildNormalMapper().toJson(user),
                null
        );
        return ret;
    }

    /**
     * 删除多个用户
     *
     * @param ids 用户id`s
     * @return
     */
    public ServiceResult<String> delete(String[] ids) {
        ServiceResult<String> ret = new ServiceResult<String>();
        if (ids == null || ids.length == 0) {
            throw new RuntimeException("Null  id for delete");
        }

        int count = 0;
        // Each id goes through the single-id delete; count grows only when that call's result
        // reports success.
        for (String id : ids) {
            ret = delete(id);
            if (ret.isSucceed()) {
                count++;
            }
        }
        // The batch result is always marked successful, and its data holds the count as a string.
        ret.setSucceed(true);
        ret.setData(String.valueOf(count));
        return ret;
    }

    /**
     * 获取用户列表
     *
     * @param pager 分页实例
     * @return
     */
    public ServiceResult<List<BaUser>> getUserList(Pager pager, BaUser userQuery) {
        if (pager == null) {
            throw new RuntimeException("Null pager instance for query previlege");
        }

        ServiceResult<List<BaUser>> ret = new ServiceResult<List<BaUser>>();

        BaUserExample pe = new BaUserExample();

        if (userQuery != null) {

            //按登陆名称查找
            if (StringUtils.isNotBlank(userQuery.getUserName())) {
                // Makes sure one criteria group exists, so that the user-name condition can be
                // added to it.
                if (CollectionUtils.isEmpty(pe.getOredCriteria())) {
                    pe.createCriteria();
                }
                // Contains match: a query of "li" finds "alice" and "lily".
                pe.getOredCriteria().get(0).andUserNameLike("%" + userQuery.getUserName() + "%");
            }


        }
        // The page is applied to the query. The total and the page rows are returned as additional
        // properties "total" and "rows" instead of as data.
        pe.setPage(pager);
        ret.setAdditionalProperties("total", userMapper.countByExample(pe));
        ret.setAdditionalProperties("rows", userMapper.selectByExample(pe));
        return ret;
    }


    /**
     * 获取权限列表
     *
     * @param pager 分页实例
     * @return
     */
    public ServiceResult<List<BaUser>> getPrevilegeList(Pager pager) {
        if (pager == null) {
            throw new RuntimeException("Null pager instance for query previlege");
        }

        ServiceResult<List<BaUser>> ret = new ServiceResult<List<BaUser>>();
        BaUserExample pe = new BaUserExample();

        pe.setPage(pager);

        // No filter is applied: one page of all users is returned as the data.
        ret.setData(userMapper.selectByExample(pe));
        return ret;
    }


    public ServiceResult<List<BaUser>> getUserListByDepartmentId(String deptId) {
        if (deptId == null) {
            throw new RuntimeException("Null pager for query user list");
        }
        ServiceResult<List<BaUser>> ret = new ServiceResult<List<BaUser>>();
        BaUserExample pe = new BaUserExample();
        // Only type 1 users in the given department, sorted by the forderby column in ascending
        // order.
        pe.createCriteria().andUserTypeEqualTo(1).andDeptIdEqualTo(deptId);
        pe.setOrderByClause("forderby asc");
        ret.setData(userMapper.selectByExample(pe));
        return ret;
    }

    public ServiceResult<List<BaUser>> getUserListByDepartmentId(Pager pager, BaUser userQuery) {
        if (null == pager) {
            throw new RuntimeException("Null pager for query user list");
        }
        ServiceResult<List<BaUser>> ret = new ServiceResult<List<BaUser>>();
        BaUserExample pe = new BaUserExample();
        // The base criteria group limits the list to type 1 users. Each filter below is ANDed into
        // that same group.
        pe.createCriteria().andUserTypeEqualTo(1);
        pe.setOrderByClause("forderby asc");
        if (null != userQuery) {
            if (StringUtils.isNotBlank(userQuery.getDeptId())) {
                // Exact match on department, while the name filters below are contains matches.
                pe.getOredCriteria().get(0).andDeptIdEqualTo(userQuery.getDeptId());
            }
            if (StringUtils.isNotBlank(userQuery.getUserName())) {
                pe.getOredCriteria().get(0).andUserNameLike("%" + userQuery.getUserName() + "%");
            }
            if (StringUtils.isNotBlank(userQuery.getRealName())) {
                pe.getOredCriteria().get(0).andRealNameLike("%" + userQuery.getRealName() + "%");
            }

        }

        pe.setPage(pager);
        ret.setAdditionalProperties("total", userMapper.countByExample(pe));
        ret.setAdditionalProperties("rows", userMapper.selectByExample(pe));
        return ret;
    }


    /**
     * Deprecated
     * 废弃
     *
     * @param pager
     * @param userQuery
     * @return
     */
    @Deprecated
    public ServiceResult<List<BaUser>> getOtherUserListByDepartmentId(Pager pager, BaUser userQuery) {
        if (null == pager) {
            throw new RuntimeException("Null pager for query user list");
        }
        ServiceResult<List<BaUser>> ret = new ServiceResult<List<BaUser>>();
        BaUserExample pe = new BaUserExample();

        // Filters apply only when a department id is given; without one, every user is listed.
        if (null != userQuery && StringUtils.isNotBlank(userQuery.getDeptId())) {

            if (StringUtils.isNotBlank(userQuery.getUserName())) {
                // With a user name, two ORed groups match users who have no department or who
                // belong to another department, each also matching the name.
                pe.createCriteria().andDeptIdIsNull().andUserNameLike("%" + userQuery.getUserName() + "%");
                pe.or(pe.createCriteria().andDeptIdNotEqualTo(userQuery.getDeptId()).andUserNameLike("%" + userQuery.getUserName() + "%"));
            } else {
                if (CollectionUtils.isEmpty(pe.getOredCriteria())) {
                    pe.createCriteria();
                }
                // Without a name, the same two groups are built without the name condition.
                pe.getOredCriteria().get(0).andDeptIdIsNull();
                pe.or().andDeptIdNotEqualTo(userQuery.getDeptId());
            }

        }
        pe.setPage(pager);
        ret.setAdditionalProperties("total", userMapper.countByExample(pe));
        ret.setAdditionalProperties("rows", userMapper.selectByExample(pe));
        return ret;
    }

    /**
     * 删除一个用户实例
     *
     * @param user 用户实例
     * @return
     */
    public ServiceResult<String> delete(BaUser user) {
        ServiceResult<String> ret = new ServiceResult<String>();
        if (null == user) {
            // Both a null row and an empty id throw instead of returning a failed result.
            throw new RuntimeException("Null   user for delete");
        }
        if (StringUtils.isEmpty(user.getId())) {
            throw new RuntimeException("Null   id for delete");
        }


        //记录日志的逻辑
        BaUser originalUser = userMapper.selectByPrimaryKey(user.getId());

        userMapper.deleteByPrimaryKey(user.getId());


        //记录日志
        logSerive.save(user.getId(),
                Constant.LOGTYPE_USER, "删除人员(" + originalUser.getRealName() + ")",
                JsonMapper.buildNormalMapper().toJson(originalUser),
                null
        );
        return ret;
    }


    /**
     * 禁用启动用户
     *
     * @param user
     * @return
     */
    public ServiceResult<String> active(BaUser user) {
        ServiceResult<String> ret = new ServiceResult<String>();
        ret.setSucceed(false);

        if (null == user) {
            throw new RuntimeException("Null   user for update");
        }

        if (StringUtils.isBlank(user.getId())) {
            ret.setMsg("用户编号不能为空！");
        } else {
            // Both the id and the new isActive value are required; each missing value gets its own
            // message.
            if (StringUtils.isBlank(user.getIsActive())) {
                ret.setMsg("用户状态不能为空！");
            } else {

                //记录日志的逻辑
                BaUser originalUser = userMapper.selectByPrimaryKey(user.getId());

                // Selective update: only the fields set on the argument, normally the active flag,
                // are written.
                userMapper.updateByPrimaryKeySelective(user);
                // The log text says enable when isActive is "1" and disable for any other value.
                // The name in it comes from the argument, not from the stored row.
                ret.setSucceed(true);


                //记录日志
                logSerive.save(user.getId(),
                        Constant.LOGTYPE_USER, ("1".equals(user.getIsActive()) ? "启用" : "停用") + "人员(" + user.getRealName() + ")",
                        JsonMapper.buildNormalMapper().toJson(originalUser),
                        JsonMapper.buildNormalMapper().toJson(user)
                );
            }

        }
        return ret;
    }

    public String updatePsw(UserAO currentUser, String oldPsw, String newPsw, String rePsw, String type) {
        // The old password is hashed so that it can be compared with the stored digest.
        String password = DigestUtils.md5Hex(oldPsw);
        String dbpassword = null;

        BaUser user = new BaUser();
        // Only type "user" loads the stored hash. For other types dbpassword stays null, so the
        // result is "密码不正确".
        if (type.equals("user")) {
            user = userMapper.selectByPrimaryKey(currentUser.getId());
            dbpassword = user.getPassword();
        }
        String msg;
        if (dbpassword == null || !dbpassword.equals(password)) {
            msg = "密码不正确";
        } else {
            if (StringUtils.isBlank(newPsw) || StringUtils.isBlank(rePsw)) {
                msg = "新密码不能为空";
            } else {
                if (!newPsw.equals(rePsw)) {
                    msg = "两次密码不一致";
                } else {
                    //只能是数字与字符串
                    String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,50}$";
                    // Same rule as elsewhere: 6 to 50 ASCII letters and digits, with at least one
                    // of each.
                    boolean matches = newPsw.matches(reg);
                    if (matches) {
                        if (type.equals("user")) {
                            user.setPassword(DigestUtils.md5Hex(newPsw));
                            userMapper.updateByPrimaryKeySelective(user);
                            // The session token gets the updated row object, so it holds the new
                            // hash.
                            currentUser.setUser(user);
                            session.setAttribute("kmeb_user_token", currentUser);
                        }
                        // Callers receive "ok" on success and a message text otherwise.
                        msg = "ok";
                    } else {
                        msg = "请输入数字与字符串组成的6位以上密码！";
                    }

                }
            }
        }
        return msg;
    }

    /**
     * 基本信息更新
     *
     * @param user
     */
    public void baseMsgUpdate(BaUser user) {

        //只写当前用户个人资料表单所改的字段
        BaUser own = new BaUser();
        // The id always comes from the session user, so an id in the argument is ignored. Only
        // name, phone and email are written.
        own.setId(userUtil.getCurrentUser().getId());
        own.setRealName(user.getRealName());
        own.setPhone(user.getPhone());
        own.setEmail(user.getEmail());
        userMapper.updateByPrimaryKeySelective(own);

    }

    /**
     * 重置密码
     *
     * @param user 用户实例
     * @return
     */
    public ServiceResult<String> resetPassword(BaUser user) {

        if (user == null || StringUtils.isBlank(user.getId())) {
            throw new RuntimeException("Null id for reset password!");
        }
        ServiceResult<String> ret = new ServiceResult<String>();

        //记录原来用户状态
        BaUser originalUser = userMapper.selectByPrimaryKey(user.getId());

        BaUserExample baUserExample = new BaUserExample();
        // The update matches on id through example criteria and writes only the password column.
        baUserExample.createCriteria().andIdEqualTo(user.getId());

        BaUser tempUser = new BaUser();
        tempUser.setId(user.getId());
        // The password goes back to the configured initial value, hashed with MD5.
        tempUser.setPassword(DigestUtils.md5Hex(initPassword));

        userMapper.updateByExampleSelective(tempUser, baUserExample);


        //记录日志
        logSerive.save(user.getId(),
                Constant.LOGTYPE_USER, "重置密码(" + user.getRealName() + ")",
                JsonMapper.buildNormalMapper().toJson(originalUser),
                JsonMapper.buildNormalMapper().toJson(tempUser)
        );

        return ret;
    }

    /**
     * 根据电话获得人员
     *
     * @param phone
     * @return
     */
    public BaUser getUserByPhone(String phone) {
        BaUserExample userExample = new BaUserExample();
        userExample.createCriteria().andPhoneEqualTo(phone);
        List<BaUser> list = userMapper.selectByExample(userExample);
        // Returns the first row with that phone, or null when there is none.
        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * 短信验证码修改密码
     *
     * @param userId
     * @param newPassword
     * @param rePassword
     * @param type
     * @return
     */
    public String updatePasswordByMsgCode(String userId, String newPassword, String rePassword, String type) {
        BaUser user = new BaUser();
        // Only type "user" loads the row. For other types an empty row is kept and nothing is
        // written, yet "ok" is still returned.
        if (type.equals("user")) {
            user = userMapper.selectByPrimaryKey(userId);
        }
        String msg;

        // No SMS code is checked in this method; only the two password strings are checked.
        if (StringUtils.isBlank(newPassword) || StringUtils.isBlank(rePassword)) {
            msg = "密码不能为空";
        } else {
            if (!newPassword.equals(rePassword)) {
                msg = "两次密码不一致";
            } else {
                //只能是数字与字符串
                String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,50}$";
                // Same rule as elsewhere: 6 to 50 ASCII letters and digits, with at least one of
                // each.
                boolean matches = newPassword.matches(reg);
                if (matches) {
                    if (type.equals("user")) {
                        user.setPassword(DigestUtils.md5Hex(newPassword));
                        userMapper.updateByPrimaryKeySelective(user);
                    }
                    msg = "ok";
                } else {
                    msg = "请输入数字与字符串组成的6位以上密码！";
                }

            }
        }

        return msg;
    }


    public ServiceResult<Boolean> sessionClone(UserAO data) {
        ServiceResult<Boolean> ret = new ServiceResult<Boolean>(false);
        ret.setSucceed(false);
        // Only a login name is needed here; no password is read.
        if (data == null || StringUtils.isEmpty(data.getUserName())) {
            ret.setMsg("用户信息为空");
            return ret;
        } else {


            // The session is invalidated before the lookup, so even an unknown name leaves the
            // caller with an empty session.
            session.invalidate();


            // The same name, phone or email lookup as loginValidateUser, again taking the first
            // row.
            BaUserExample ue = new BaUserExample();
            ue.createCriteria().andUserNameEqualTo(data.getUserName());
            ue.or().andPhoneEqualTo(data.getUserName());
            ue.or().andEmailEqualTo(data.getUserName());
            List<BaUser> userList = userMapper.selectByExample(ue);

            //用户不存在
            if (CollectionUtils.isEmpty(userList)) {
                ret.setMsg("用户不存在！");
            } else {
                BaUser u = userList.get(0);

                ret.setMsg("验证成功");
                ret.setSucceed(true);

                //单独用户的session激活
                UserAO userao = new UserAO();
                // Unlike loginValidateUser, this makes no password, active-flag, org-id or IP
                // check, and it stores no listener attribute.
                userao.setUser(u);
                userao.setType("user");
                userao.setLoginDate(new Date());
                userao.setLoginIp(data.getLoginIp());
                session.setAttribute("kmeb_user_token", userao);
                session.setAttribute("currentUser", userao);

                //激活机构组织
                BaOrganization org = getOrganizationByDeptId(u.getDeptId());
                if (org == null) {
                    org = getOrganizationByDeptId(u.getOrgId());
                }
                session.setAttribute("kmeb_org_token", org);

                //激活机构部门
                if (StringUtils.isNotBlank(u.getDeptId())) {
                    session.setAttribute("kmeb_dept_token", orgMapper.selectByPrimaryKey(u.getDeptId()));
                }
            }
            return ret;
        }
    }

    public Object getUserListByOrgId(String orgId) {
        List<EasyTree> easyTrees = new ArrayList<>();
        BaUserExample pe = new BaUserExample();
        pe.createCriteria().andUserTypeEqualTo(1);
        pe.setOrderByClause("forderby asc");
        // A blank orgId means no extra filter, so every type 1 user is returned.
        if (StringUtils.isNotBlank(orgId)) {
            BaOrganization organization = orgMapper.selectByPrimaryKey(orgId);
            if (null == organization) {
                throw new RuntimeException("null orgId to getUserList");
            }
            // For a type "1" unit, users are matched on their orgId column.
            if ("1".equals(organization.getType())) {//如果是机构
                pe.getOredCriteria().get(0).andOrgIdEqualTo(orgId);
            } else {
                if ("2".equals(organization.getType())) {
                    BaOrganizationExample example = new BaOrganizationExample();
                    // For a department, every department whose code starts with this one's code is
                    // collected, including itself. For example, code "01" matches "01", "0101" and
                    // "0102", so users of nested departments are included.
                    example.createCriteria().andCodeLike(organization.getCode() + "%").andTypeEqualTo("2");
                    List<BaOrganization> organizations = orgMapper.selectByExample(example);
                    List<String> orgIds = new ArrayList<>();
                    for (BaOrganization org : organizations) {
                        orgIds.add(org.getId());
                    }
                    pe.getOredCriteria().get(0).andDeptIdIn(orgIds);
                }
            }
        }
        List<BaUser> userList = userMapper.selectByExample(pe);
        for (BaUser user : userList) {
            // Each user becomes one tree node; the list is returned as a plain Object.
            EasyTree easyTree = userToTreeNode(user);
            easyTrees.add(easyTree);
        }
        return easyTrees;
    }

    public EasyTree userToTreeNode(BaUser user) {
        EasyTree treeNode = new EasyTree();
        treeNode.setId(user.getId());
        treeNode.setText(user.getRealName());
        // The pid attribute is the department id, so user nodes are placed under their department
        // node. The type attribute is "3" and orgId is kept as well.
        treeNode.getAttributes().put("pid", user.getDeptId());
        treeNode.getAttributes().put("type", "3");
        treeNode.getAttributes().put("orgId", user.getOrgId());
        treeNode.setIconCls("kmebicon iconuser");
        return treeNode;
    }

    public Object setPassword(BaUser user) {
        ServiceResult<Object> result = new ServiceResult<Object>();
        // The argument is changed in place: its plain password is replaced by the MD5 hex digest
        // before the update.
        user.setPassword(DigestUtils.md5Hex(user.getPassword()));
        // Success is judged by at least one updated row. On success the succeed flag is left at
        // its initial value and only the message is set.
        if (userMapper.updateByPrimaryKeySelective(user) > 0) {
            result.setMsg("设置密码成功！");
            return result;
        }
        result.setSucceed(false);
        result.setMsg("设置密码失败！");
        return result;
    }

    public static void main(String[] args) {

        System.out.println(DigestUtils.md5Hex("a123456"));
    }
}
