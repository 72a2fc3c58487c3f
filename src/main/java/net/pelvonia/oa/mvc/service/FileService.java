/*
 * Service over the file-record table through BaFileMapper. It inserts a record, finds records by
 * md5 and type, fetches one record by primary key or several by a list of ids, and writes every
 * record into an .xls workbook through ExportExcel.
 */
package net.pelvonia.oa.mvc.service;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaFileMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaFile;
import net.pelvonia.oa.mvc.model.entity.gen.BaFileExample;
import net.pelvonia.oa.mvc.utils.ExportExcel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.stereotype.Service;

@Service
public class FileService {
    @Resource
    private BaFileMapper baFileMapper;

    public void save(BaFile baFile) {
        baFileMapper.insert(baFile);
    }

    /**
     * md5 and type must both match exactly; a non-empty list means such a record already exists.
     */
    public List<BaFile> check(String md5, String type) {
        BaFileExample fe = new BaFileExample();
        BaFileExample.Criteria criteria = fe.createCriteria();
        criteria.andMd5EqualTo(md5);
        criteria.andTypeEqualTo(type);
        return baFileMapper.selectByExample(fe);
    }

    public BaFile selectByFid(String fid) {
        return baFileMapper.selectByPrimaryKey(fid);
    }

    public HSSFWorkbook exportExcel() {
        BaFileExample fe = new BaFileExample();
        // An example with no criteria selects every row, unpaged.
        Collection<BaFile> data = baFileMapper.selectByExample(fe);
        // 文件里的列名
        String[] headers = {"fid", "file_name", "file_url", "file_size", "file_ext", "create_data", "status", "md5"};
        //新建Excel对象
        ExportExcel<BaFile> exportExcel = new ExportExcel<>();
        // The header titles and all rows go to ExportExcel, which builds and returns the workbook.
        return exportExcel.exportExcel(headers, data);
    }

    public List<BaFile> getFilesByIds(List<String> ids) {
        // A null or empty id list returns null rather than an empty list, so callers must check
        // for null.
        if(ids !=null && ids.size()>0){
            BaFileExample example = new BaFileExample();
            example.createCriteria().andIdIn(ids);
            return baFileMapper.selectByExample(example);
        }
        return null;
    }
}
