/*
 * Service for dictionary entries, each of which belongs to a dictionary type through dataId. save
 * inserts when id is empty and otherwise selectively updates. save and delete each write a
 * LogServiceImpl entry with JSON snapshots of the row. Read methods page the entries of one type,
 * or turn them into text/value maps for combo boxes ordered by forderby. getComboBoxByTypeName
 * first resolves a type name through BaDictionaryTypeMapper. The injected HttpSession supplies the
 * current user for new entries.
 */
package net.pelvonia.oa.mvc.service;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import net.pelvonia.core.data.json.JsonMapper;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.model.dao.gen.BaDictionaryMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaDictionaryTypeMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionary;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionaryExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionaryType;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionaryTypeExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.service.ba.LogServiceImpl;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DictionaryService {

    @Resource
    private BaDictionaryMapper baDictionaryMapper;
    @Resource
    private BaDictionaryTypeMapper baDictionaryTypeMapper;
    @Resource
    private UserUtils userUtils;
    @Resource
    private HttpSession session;
    @Resource
    private LogServiceImpl logService;
    
    /**
     * Throws RuntimeException for null data or a blank dicname; an empty id selects insert, any
     * other id selects update.
     */
    public ServiceResult<BaDictionary> save(BaDictionary data) {
    	ServiceResult<BaDictionary> ret = new ServiceResult<>();
    	if(data== null) 
    		throw new RuntimeException("没有实例");
    	if((data.getDicname()==null)||(data.getDicname().trim().equals(""))) 
    	    throw new RuntimeException("字典值为空！");
    	if(StringUtils.isEmpty(data.getId())) {
    		// New entries get a generated UUID and the current time. The session must hold a
    		// BaUser under "currentUser", since its id is read into orgId without a null check.
    		data.setId(AppUtil.getUUID());
    		data.setCreatetime(new Date());
    		BaUser user =(BaUser) session.getAttribute("currentUser");
    		data.setOrgId(user.getId());
    		baDictionaryMapper.insertSelective(data);
    		
    		// The log entry is keyed on dataId, the owning type's id, not on the entry's own new
    		// id.
    		logService.save(data.getDataId(), Constant.LOGTYPE_DICTIONARY, "添加字典值（"+data.getDicname()+"）", JsonMapper.buildNormalMapper().toJson(data), null);
    	}else {
    		// The stored row is read before the update so the log can record the old JSON beside
    		// the new one.
    		BaDictionary srcData = baDictionaryMapper.selectByPrimaryKey(data.getId());
    		baDictionaryMapper.updateByPrimaryKeySelective(data);
    		logService.save(data.getDataId(), Constant.LOGTYPE_DICTIONARY, "修改字典值（"+data.getDicname()+"）", JsonMapper.buildNormalMapper().toJson(srcData), JsonMapper.buildNormalMapper().toJson(data));
    	}
    	ret.setData(data);
    	return ret; 
    }
    /**
     * Matches dataId exactly and orders by forderby. The list is returned both as data and under
     * "rows", and "total" is counted with the same example, pager included.
     */
    public ServiceResult<List<BaDictionary>> selectByTypeId(Pager pager, String typeId){
    	ServiceResult<List<BaDictionary>> ret = new ServiceResult<>();
    	BaDictionaryExample de = new BaDictionaryExample();
    	de.createCriteria().andDataIdEqualTo(typeId);
    	de.setOrderByClause("forderby asc");
    	de.setPage(pager);
    	List<BaDictionary> list = baDictionaryMapper.selectByExample(de);
    	ret.setAdditionalProperties("total", baDictionaryMapper.countByExample(de));
    	ret.setAdditionalProperties("rows", list);
    	ret.setData(list);
    	return ret;
    }
    public   List<Map<String, String>> getComboBoxByTypeId(String typeId){
    	// Uses dicname for both text and value.
    	return getComboBoxByTypeId(typeId,false);
    }
    /**
     * Each entry becomes {"text": dicname, "value": diccode when withValue is true, else dicname}.
     * For example, dicname "Male" with diccode "1" gives value "1" or "Male".
     */
    public   List<Map<String, String>> getComboBoxByTypeId(String typeId,boolean withValue){
    	List<Map<String, String>> list = new ArrayList<>();
    	BaDictionaryExample de = new BaDictionaryExample();
    	de.createCriteria().andDataIdEqualTo(typeId);
    	de.setOrderByClause("forderby asc");
    	List<BaDictionary> dList = baDictionaryMapper.selectByExample(de);
    	for(BaDictionary d: dList) {
    		Map<String,String> map = new HashMap<>();
    		map.put("text", d.getDicname());
    		map.put("value", withValue?d.getDiccode():d.getDicname());
    		list.add(map);
    	}
    	return list;
    }
    public   List<Map<String, String>> getComboBoxByTypeName(String typeName){
    	return getComboBoxByTypeName(typeName,false);
    }
    /**
     * Only the first type whose name matches exactly is used. If no type matches, the name is
     * re-decoded from ISO8859-1 bytes as GBK for the error message only, and the message shows
     * null if that conversion throws.
     */
    public   List<Map<String, String>> getComboBoxByTypeName(String typeName,boolean withValue){
    	List<Map<String, String>> list = new ArrayList<>();
    	BaDictionaryTypeExample dte = new BaDictionaryTypeExample();
    	dte.createCriteria().andNameEqualTo(typeName);
    	List<BaDictionaryType> dtlist = baDictionaryTypeMapper.selectByExample(dte);
    	String typename =null;
    	if(dtlist.size()>0) {
    		 list = getComboBoxByTypeId(dtlist.get(0).getId(),withValue);
    		 return list;
    	}else {
    		try {
				 typename = new String(typeName.getBytes("ISO8859-1"), "GBK");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    		throw new RuntimeException("没有找到名为"+typename+"的字典!");
    	}
    }
    public BaDictionary selectById(String id) {
    	return baDictionaryMapper.selectByPrimaryKey(id);
    }
    
	/**
	 * Null pager throws. The query has no filter, and results appear only under "total" and
	 * "rows", with data unset.
	 */
	public ServiceResult<List<BaDictionary>> getDicList(Pager pager) {

		if(pager==null){

			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<BaDictionary>> ret = new ServiceResult<>();
		BaDictionaryExample de = new BaDictionaryExample();
		de.setPage(pager);
		ret.setAdditionalProperties("total", baDictionaryMapper.countByExample(de));
		ret.setAdditionalProperties("rows", baDictionaryMapper.selectByExample(de));
		return ret;
	}
	
    public ServiceResult<String> delete(String id){
    	  ServiceResult<String> ret = new ServiceResult<>();
    		if(StringUtils.isEmpty(id)){
    			throw new RuntimeException("Null   id for delete");
    		}
    		// Read first so its name and JSON can be logged. An id with no row is reported as a
    		// failure, with nothing deleted or logged.
    		BaDictionary srcData = baDictionaryMapper.selectByPrimaryKey(id);
    		if(srcData == null) {
    			ret.setSucceed(false);
    			ret.setMsg("该字典值不存在！");
    			return ret;
    		}
    		baDictionaryMapper.deleteByPrimaryKey(id);
    		// Unlike save, this log entry is keyed on the entry's own id.
    		logService.save(id, Constant.LOGTYPE_DICTIONARY, "删除字典值（"+srcData.getDicname()+"）", JsonMapper.buildNormalMapper().toJson(srcData), null);
    	
    	return ret;
   }
    /**
     * Null or empty ids throw. Each id goes through delete(String); the returned object is the
     * last id's result, marked succeeded however the earlier ids fared.
     */
    public ServiceResult<String> delete(String[] ids){
  	  ServiceResult<String> ret = new ServiceResult<>();
  	if(ids== null|| ids.length==0){
		throw new RuntimeException("Null Previlege id for delete");
	}
  	int count = 0;
  	for (String id : ids) {
  		ret = delete(id);
  		if(ret.isSucceed()) count++;
  	}
  	ret.setSucceed(true);
  	return ret;
 }
}
