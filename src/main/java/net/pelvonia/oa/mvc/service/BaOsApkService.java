/*
 * CRUD service over the OS-to-APK table through BaOsApkMapper. listBaOsApkByPage turns the
 * non-blank fields of a sample entity into substring filters, counts the matches, then selects one
 * page. Add, update and delete catch any exception, log its text and return a failure message,
 * returning "ok" on success. uploadAPK does the same selective update as updateBaOsApk without a
 * catch, so its errors reach the caller.
 */
package net.pelvonia.oa.mvc.service;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaOsApkMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaOsApk;
import net.pelvonia.oa.mvc.model.entity.gen.BaOsApkExample;
import net.pelvonia.oa.mvc.utils.FileUtils;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BaOsApkService {
    private Logger LOGGER = Logger.getLogger(BaOsApkService.class);
    @Resource
    private BaOsApkMapper baOsApkMapper;
    @Resource
    private FileUtils fileUtils;
    @Resource
    private FileService fileService;

    public ServiceResult<List<BaOsApk>> listBaOsApkByPage(BaOsApk baOsApk, Pager pager) {
        // Callers may pass null; a default Pager is used instead.
        if (pager == null)
            pager = new Pager();
        BaOsApkExample example = new BaOsApkExample();
        BaOsApkExample.Criteria criteria = example.createCriteria();
        if (baOsApk != null) {
            // Each field filters only when it is non-null and non-blank after trimming. The
            // untrimmed value is wrapped in %, so osName "win" matches "%win%", and all set fields
            // are ANDed.
            if (baOsApk.getId() != null && baOsApk.getId().trim().length() > 0) {
                criteria.andIdLike("%" + baOsApk.getId() + "%");
            }
            if (baOsApk.getOsName() != null && baOsApk.getOsName().trim().length() > 0) {
                criteria.andOsNameLike("%" + baOsApk.getOsName() + "%");
            }
            if (baOsApk.getOsValue() != null && baOsApk.getOsValue().trim().length() > 0) {
                criteria.andOsValueLike("%" + baOsApk.getOsValue() + "%");
            }
            if (baOsApk.getApkId() != null && baOsApk.getApkId().trim().length() > 0) {
                criteria.andApkIdLike("%" + baOsApk.getApkId() + "%");
            }
            if (baOsApk.getApkName() != null && baOsApk.getApkName().trim().length() > 0) {
                criteria.andApkNameLike("%" + baOsApk.getApkName() + "%");
            }
            if (baOsApk.getDescription() != null && baOsApk.getDescription().trim().length() > 0) {
                criteria.andDescriptionLike("%" + baOsApk.getDescription() + "%");
            }
        }
        ServiceResult<List<BaOsApk>> result = new ServiceResult<>();
        // The total is taken before setPage is called. Only the row query runs with the pager
        // attached.
        result.setAdditionalProperties("total", baOsApkMapper.countByExample(example));
        example.setPage(pager);
        // The data field is left unset; callers read results from the "total" and "rows"
        // properties.
        result.setAdditionalProperties("rows", baOsApkMapper.selectByExample(example));
        return result;
    }

    /**
     * Callers must compare the returned text with "ok", since failures come back as a message
     * rather than an exception.
     */
    public String addBaOsApk(BaOsApk baOsApk) {
        try {
            baOsApkMapper.insert(baOsApk);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "增加失败";
        }
    }

    public String updateBaOsApk(BaOsApk baOsApk) {
        try {
            // Selective update: columns whose entity field is null keep their stored values.
            baOsApkMapper.updateByPrimaryKeySelective(baOsApk);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "修改失败";
        }
    }

    public String deletBaOsApk(String id) {
        try {
            // The affected-row count is not checked, so an id with no row still returns "ok".
            baOsApkMapper.deleteByPrimaryKey(id);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "删除失败";
        }
    }

    public void uploadAPK(BaOsApk baOsApk) {
        // No catch here, unlike updateBaOsApk, so a database error propagates to the caller.
        baOsApkMapper.updateByPrimaryKeySelective(baOsApk);
    }
}
