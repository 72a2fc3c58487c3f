/*
 * Resolves an operating system value to the apkId of its download file. Blank input and a value
 * with no matching row both raise RuntimeException instead of returning null.
 */
package net.pelvonia.oa.mvc.service;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaOsApkMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaOsApk;
import net.pelvonia.oa.mvc.model.entity.gen.BaOsApkExample;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AppDownloadService {
    @Resource
    private BaOsApkMapper baOsApkMapper;

    public String getApkByOs(String osValue) {
        if (StringUtils.isBlank(osValue)) {
            throw new RuntimeException("操作系统名称为空！");
        }
        BaOsApkExample oae = new BaOsApkExample();
        oae.createCriteria().andOsValueEqualTo(osValue);
        List<BaOsApk> apks = baOsApkMapper.selectByExample(oae);
        // If several rows share the same osValue, only the first row the mapper returns is used.
        if (!CollectionUtils.isEmpty(apks)) {
            return apks.get(0).getApkId();
        }else throw new RuntimeException(osValue+"操作系统没有对应的下载文件！");
    }
}
