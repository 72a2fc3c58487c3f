/*
 * Searches, adds, updates and deletes system parameter rows through BaSystemParamMapper, and looks
 * up a value by parameter name. Every result comes back in a ServiceResult. The search puts the
 * match count and a page of rows in its additional properties, while add, update and delete report
 * success and a message. Add and update both refuse a row whose name, value and description
 * together equal those of an existing row.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaSystemParamMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaSystemParam;
import net.pelvonia.oa.mvc.model.entity.gen.BaSystemParamExample;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 系统参数的Service
 */
@Service
public class SystemParamService {

	@Resource
	private BaSystemParamMapper baSystemParamMapper;

	/**
	 * 系统参数分页查询
	 */
	public ServiceResult<List<BaSystemParam>> searchSystemParam(Pager pager, BaSystemParam baSystemParam){
		// A null filter throws rather than searching everything.
		if(baSystemParam == null){
			throw new RuntimeException("没有实例!");
		}

		ServiceResult<List<BaSystemParam>> searchResult = new ServiceResult<List<BaSystemParam>>();

		// Each non-blank name, value or description narrows the query by a LIKE %value% condition.
		BaSystemParamExample baSystemParamExample = new BaSystemParamExample();
		BaSystemParamExample.Criteria criteria = baSystemParamExample.createCriteria();
		if(StringUtils.isNotBlank(baSystemParam.getName())){
			criteria.andNameLike("%" + baSystemParam.getName() + "%");
		}
		if(StringUtils.isNotBlank(baSystemParam.getValue())){
			criteria.andValueLike("%" + baSystemParam.getValue() + "%");
		}
		if(StringUtils.isNotBlank(baSystemParam.getDescription())){
			criteria.andDescriptionLike("%" + baSystemParam.getDescription() + "%");
		}
		baSystemParamExample.setPage(pager);

		// Both queries use the same criteria: total is the count, and rows is the selected page.
		searchResult.setAdditionalProperties("total", baSystemParamMapper.countByExample(baSystemParamExample));
		searchResult.setAdditionalProperties("rows", baSystemParamMapper.selectByExample(baSystemParamExample));

		return searchResult;
	}

	/**
	 * 系统参数添加
	 */
	public ServiceResult<BaSystemParam> saveSystemParam(BaSystemParam baSystemParam){
		if(baSystemParam == null){
			throw new RuntimeException("没有实例!");
		}

		ServiceResult<BaSystemParam> insertResult = new ServiceResult<BaSystemParam>();

		BaSystemParamExample baSystemParamExample = new BaSystemParamExample();
		// All three fields must be non-blank, or the add fails without any query. A row that
		// equals an existing one in all three fields is refused as a duplicate.
		if(StringUtils.isNotBlank(baSystemParam.getName()) && StringUtils.isNotBlank(baSystemParam.getValue()) && StringUtils.isNotBlank(baSystemParam.getDescription())){
			baSystemParamExample.createCriteria().andNameEqualTo(baSystemParam.getName())
			.andValueEqualTo(baSystemParam.getValue())
			.andDescriptionEqualTo(baSystemParam.getDescription());
			List<BaSystemParam> list = baSystemParamMapper.selectByExample(baSystemParamExample);
			if(list.size()>0){
				insertResult.setSucceed(false);
				insertResult.setMsg("添加失败,不能重复添加!");
			}else{
				// The id is set only here, replacing any id the caller sent.
				baSystemParam.setId(AppUtil.getUUID());
				//存入数据库
				baSystemParamMapper.insert(baSystemParam);

				insertResult.setSucceed(true);
    			insertResult.setMsg("添加成功!");
			}
		}else{
			insertResult.setSucceed(false);
			insertResult.setMsg("添加失败!");
		}
		return insertResult;
	}

	/**
	 * 系统参数更改
	 */
	public ServiceResult<BaSystemParam> updateSystemParam(BaSystemParam baSystemParam){
		// A null row throws before any query.
		if(baSystemParam == null){
			throw new RuntimeException("没有实例!");
		}

		ServiceResult<BaSystemParam> updateResult = new ServiceResult<BaSystemParam>();

		BaSystemParamExample baSystemParamExample = new BaSystemParamExample();
		// This matches any row, this one included, with the same name, value and description. An
		// update that copies another row, or changes nothing, is therefore refused.
		baSystemParamExample.createCriteria().andNameEqualTo(baSystemParam.getName())
				.andValueEqualTo(baSystemParam.getValue())
				.andDescriptionEqualTo(baSystemParam.getDescription());
		List<BaSystemParam> list = baSystemParamMapper.selectByExample(baSystemParamExample);

		if(list.size()>0){//数据库已存在
			updateResult.setSucceed(false);
			updateResult.setMsg("无效的更新操作,记录已存在!");
		}else{
			// The row is written by its primary key, so the object passed in must carry the id of
			// the row to change.
			baSystemParamMapper.updateByPrimaryKey(baSystemParam);
			updateResult.setSucceed(true);
  			updateResult.setMsg("更新成功!");
		}

		return updateResult;
	}

	/**
	 * 系统参数删除
	 */
	public ServiceResult<BaSystemParam> deleteSystemParam(String id){
		ServiceResult<BaSystemParam> deleteResult = new ServiceResult<BaSystemParam>();
		// A blank id fails without touching the database. Any other id reports success, whether or
		// not a row was deleted.
		if(StringUtils.isNotBlank(id)){
			baSystemParamMapper.deleteByPrimaryKey(id);
			deleteResult.setSucceed(true);
			deleteResult.setMsg("删除成功!");
		}else{
			deleteResult.setSucceed(false);
			deleteResult.setMsg("删除失败");
		}

		return deleteResult;
	}

	/**
	 * 根据参数名字查询参数值
	 * @param name
	 */
	public ServiceResult<String> getSystemParamByName(String name) {
		// A blank name throws rather than returning a failed result.
		if(StringUtils.isBlank(name)) {
			throw new RuntimeException("参数不能为空！");
		}
		ServiceResult<String> ret=new ServiceResult<>();
		BaSystemParamExample spe=new BaSystemParamExample();
		spe.createCriteria().andNameEqualTo(name);
		List<BaSystemParam> list=this.baSystemParamMapper.selectByExample(spe);
		// When several rows share this name, the value comes from the first row the query returns.
		if(list.size()>0) {
			ret.setData(list.get(0).getValue());
			//返回一个参数的第一个条记录
		}else {
			// On a miss, data stays unset and success is false.
			ret.setSucceed(false);
			ret.setMsg("找不到该参数！");
		}
		return ret;
	}
}
