/*
 * Service for dictionary types, the parent records that dictionary entries point to through
 * dataId. save inserts a new type only when no type has the same name, or else selectively updates
 * an existing one; insert, update and delete each log JSON snapshots via LogServiceImpl.
 * getDicList pages types with an optional name filter, and delete refuses to remove a type that
 * still has entries.
 */
package net.pelvonia.oa.mvc.service;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.core.data.json.JsonMapper;
import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.model.dao.gen.BaDictionaryMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaDictionaryTypeMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionary;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionaryExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionaryType;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionaryTypeExample;
import net.pelvonia.oa.mvc.service.ba.LogServiceImpl;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DictionaryTypeService {
    @Resource
    private BaDictionaryTypeMapper baDictionaryTypeMapper;
    @Resource
    private BaDictionaryMapper baDictionaryMapper;
    @Resource
    private LogServiceImpl logService;


    /**
     * Null input throws; an empty id selects insert, any other id selects update.
     */
    public ServiceResult<BaDictionaryType> save(BaDictionaryType baDictionaryType) {
        ServiceResult<BaDictionaryType> ret = new ServiceResult<>();
        if (baDictionaryType == null) {
            throw new RuntimeException("没有实例！");
        }
        if (StringUtils.isEmpty(baDictionaryType.getId())) {
        	//判断字典名称是否重复
            BaDictionaryTypeExample dte = new BaDictionaryTypeExample();
            // The exact-name duplicate check runs only on insert; updates skip it.
            dte.createCriteria().andNameEqualTo(baDictionaryType.getName());
            // On a duplicate the method returns succeed=false with a message, and nothing is
            // written or logged.
            if(baDictionaryTypeMapper.selectByExample(dte).size()>0) {
            	ret.setSucceed(false);
            	ret.setMsg("字典名称已存在，不允许重复！");
            	return ret;
            }
            baDictionaryType.setId(AppUtil.getUUID());
            baDictionaryTypeMapper.insertSelective(baDictionaryType);
            logService.save(baDictionaryType.getId(), Constant.LOGTYPE_DICTIONARY, "添加字典类型(" + baDictionaryType.getName() + ")", JsonMapper.buildNormalMapper().toJson(baDictionaryType), null);
        } else {
            // The stored row is read first so the log holds both the old and the new JSON.
            BaDictionaryType srcData = baDictionaryTypeMapper.selectByPrimaryKey(baDictionaryType.getId());
            baDictionaryTypeMapper.updateByPrimaryKeySelective(baDictionaryType);
            logService.save(baDictionaryType.getId(), Constant.LOGTYPE_DICTIONARY, "修改字典类型(" + baDictionaryType.getName() + ")", JsonMapper.buildNormalMapper().toJson(srcData), JsonMapper.buildNormalMapper().toJson(baDictionaryType));
        }
        ret.setData(baDictionaryType);
        return ret;
    }

    public BaDictionaryType selectById(String id) {
        return baDictionaryTypeMapper.selectByPrimaryKey(id);
    }
    public ServiceResult<List<BaDictionaryType>> getDicList(Pager pager,BaDictionaryType baDictionaryType) {
		// A null pager throws; the name filter is optional.
		if(pager==null){
			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<BaDictionaryType>> ret = new ServiceResult<>();
		BaDictionaryTypeExample dte = new BaDictionaryTypeExample();
		
		if(baDictionaryType!=null && StringUtils.isNotBlank(baDictionaryType.getName())){
			// A fresh example has no criteria group, so one is created and the name filter below
			// can add to get(0).
			if(CollectionUtils.isEmpty(dte.getOredCriteria())){
				dte.createCriteria();
			}
			// Substring match on name; for example, "area" becomes "%area%".
			dte.getOredCriteria().get(0).andNameLike("%" + baDictionaryType.getName() + "%");
		}
		dte.setPage(pager);
		dte.setOrderByClause("forder_by asc");
		// Count and select share one example, so both carry the name filter and the pager.
		ret.setAdditionalProperties("total", baDictionaryTypeMapper.countByExample(dte));
		ret.setAdditionalProperties("rows", baDictionaryTypeMapper.selectByExample(dte));
		return ret;
	}
    /**
     * Deletes each id separately. Ids that still have dictionary rows, or have no row, fail and
     * are not counted.
     * Data holds the number actually deleted as text: for example, 3 ids with one still in use
     * gives "2". The result is always marked succeeded.
     */
    public ServiceResult<String> delete(String[] ids){
  	  ServiceResult<String> ret = new ServiceResult<>();
  	if(ids== null|| ids.length==0){
		throw new RuntimeException("Null Previlege id for delete");
	}
  	int count = 0;
  	for (String id : ids) {
  		// ret is replaced by each per-id result, so the returned object is the last id's, with
  		// succeed and data then overwritten.
  		ret = delete(id);
  		if(ret.isSucceed()) count++;
  	}
  	ret.setSucceed(true);
  	ret.setData(String.valueOf(count));
  	return ret;
    }
    /**
     * A type is deleted only when it exists and no dictionary row has dataId equal to it.
     * Otherwise the result is succeed=false with a message, and nothing is deleted or logged.
     */
    public ServiceResult<String> delete(String id){
  	  ServiceResult<String> ret = new ServiceResult<>();
  		if(StringUtils.isEmpty(id)){
  			throw new RuntimeException("Null   id for delete");
  		}
       BaDictionaryType srcData = baDictionaryTypeMapper.selectByPrimaryKey(id);
       // 判断该字典类型下有没有字典数据
  		BaDictionaryExample de = new BaDictionaryExample();
  		de.createCriteria().andDataIdEqualTo(id);
  		List<BaDictionary> list = baDictionaryMapper.selectByExample(de);
  		// The check for entries runs before the existence check. An id whose type row is gone but
  		// which still has entries gets the "has data" message.
  		if(list.size()>0) {
  			ret.setSucceed(false);
  			ret.setMsg("该字典类型下有数据，不能删除！");
  		}else if(srcData == null) {
  			ret.setSucceed(false);
  			ret.setMsg("该字典类型不存在！");
  		}else {
  			baDictionaryTypeMapper.deleteByPrimaryKey(id);
  			// The deleted row's JSON is logged as the old value, keyed on the type id.
  			logService.save(id, Constant.LOGTYPE_DICTIONARY, "删除字典类型（"+srcData.getName()+"）", JsonMapper.buildNormalMapper().toJson(srcData), null);
  		}
  		
  	return ret;
  }

}
