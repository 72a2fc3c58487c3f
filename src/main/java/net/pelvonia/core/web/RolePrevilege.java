/*
 * FreeMarker method that tells a template whether the current user holds a privilege code,
 * answering with the string "true" or "false". The codes come from UserUtils.getPrevilegeCodes, so
 * the result depends on what that method finds in the session.
 */
package net.pelvonia.core.web;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import net.pelvonia.oa.mvc.model.dao.gen.BaMenuMapper;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class RolePrevilege implements TemplateMethodModel {

    @Resource
    private HttpSession session;

    @Resource
    private BaMenuMapper menuMapper;
    @Resource
    private UserUtils userUtil;

    @SuppressWarnings("rawtypes")
    @Override
    public Object exec(List arguments) throws TemplateModelException {

        if (CollectionUtils.isEmpty(arguments)) {
            return "false";
        }

        // This interface passes arguments as strings, and only the first one is used.
        String queryRoleNo = (String) arguments.get(0);

        // A blank code allows access, while a call with no arguments denies it.
        if (StringUtils.isBlank(queryRoleNo)) {

            return "true";
        }

        Set<String> previlegeCodes = userUtil.getPrevilegeCodes();

        // A null or empty set denies. With {"A01","B02"}, "A01" gives "true" and "C03" gives
        // "false".
        if (!CollectionUtils.isEmpty(previlegeCodes) && previlegeCodes.contains(queryRoleNo)) {

            return "true";
        }

        return "false";
    }

}
