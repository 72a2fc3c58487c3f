/*
 * Spring service that keeps the table of IP restriction entries through BaIPlimitMapper. It offers
 * a paged listing, inserts and updates that reject a duplicate address, a delete by id and an
 * unpaged full list. Each write that reaches the mapper then calls
 * systemInitService.retsetIplimitCache(), so the cached limits follow the table. A blank address
 * makes save and update skip all database work and return the result untouched.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaIPlimitMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaIPlimit;
import net.pelvonia.oa.mvc.model.entity.gen.BaIPlimitExample;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class IPlimitService {

	@Resource
	private BaIPlimitMapper baIPlimitMapper;
	
	@Resource
	private SystemInitService systemInitService;

	/**
	 * The count and the page query share one example ordered newest first, and the caller reads
	 * them back as the "total" and "rows" properties.
	 */
	public ServiceResult<List<BaIPlimit>> getIPlimitlist(Pager pager, BaIPlimit baIPlimit) {
		if (pager == null) {
			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<BaIPlimit>> searchResult = new ServiceResult<List<BaIPlimit>>();
		BaIPlimitExample baIPlimitExample = new BaIPlimitExample();
		baIPlimitExample.setOrderByClause("fcreate_date desc");
		baIPlimitExample.setPage(pager);
		searchResult.setAdditionalProperties("total", baIPlimitMapper.countByExample(baIPlimitExample));
		searchResult.setAdditionalProperties("rows", baIPlimitMapper.selectByExample(baIPlimitExample));
		return searchResult;
	}

	public ServiceResult<BaIPlimit> saveIPlimit(BaIPlimit baIPlimit) {
		if (baIPlimit == null) {
			throw new RuntimeException("没有实例！");
		}
		ServiceResult<BaIPlimit> insertResult = new ServiceResult<BaIPlimit>();
		BaIPlimitExample baIPlimitExample = new BaIPlimitExample();
		// With a blank address nothing is queried or inserted, and the result comes back with
		// succeed and msg never set.
		if (StringUtils.isNotBlank(baIPlimit.getIpAddress())) {
			baIPlimitExample.createCriteria().andIpAddressEqualTo(baIPlimit.getIpAddress());
			List<BaIPlimit> list = baIPlimitMapper.selectByExample(baIPlimitExample);
			// One existing row with the same address is enough to refuse the insert.
			if (list.size() > 0) {
				insertResult.setSucceed(false);
				insertResult.setMsg("此IP地址已存在,不能重复添加!");
			} else {
				// The id and creation time are always assigned here, replacing any values the
				// caller put on the entity.
				baIPlimit.setId(AppUtil.getUUID());
				baIPlimit.setCreateDate(new Date());
				baIPlimitMapper.insert(baIPlimit);
				// The cache reset runs only after a successful insert, never on the duplicate
				// path.
				systemInitService.retsetIplimitCache();
				insertResult.setSucceed(true);
				insertResult.setMsg("添加成功！");
			}
		}
		return insertResult;
	}

	public ServiceResult<BaIPlimit> updateIPlimit(BaIPlimit baIPlimit) {
		if (baIPlimit == null) {
			throw new RuntimeException("没有实例！");
		}
		ServiceResult<BaIPlimit> updateResult = new ServiceResult<BaIPlimit>();
		BaIPlimitExample baIPlimitExample = new BaIPlimitExample();
		if (StringUtils.isNotBlank(baIPlimit.getIpAddress())) {
			// The entry's own id is excluded, so keeping its current address does not count as a
			// duplicate.
			baIPlimitExample.createCriteria().andIpAddressEqualTo(baIPlimit.getIpAddress()).andIdNotEqualTo(baIPlimit.getId());
			List<BaIPlimit> list = baIPlimitMapper.selectByExample(baIPlimitExample);
			// Any other row with this address stops the update.
			if (list.size() > 0) {
				updateResult.setSucceed(false);
				updateResult.setMsg("更新失败,此IP地址已存在!");
			} else {
				// The creation time is reset to now on every successful update.
				baIPlimit.setCreateDate(new Date());
				baIPlimitMapper.updateByPrimaryKey(baIPlimit);
				// 重新设置IP限制的缓存
				systemInitService.retsetIplimitCache();
				updateResult.setSucceed(true);
				updateResult.setMsg("更新成功!");
			}
		}
		return updateResult;
	}

	/**
	 * An empty id throws; otherwise the delete runs and success is reported whether or not a row
	 * matched.
	 */
	public ServiceResult<BaIPlimit> deleteById(String id) {
		if (StringUtils.isEmpty(id)) {
			throw new RuntimeException("Null input id to delete");
		}
		ServiceResult<BaIPlimit> deleteResult = new ServiceResult<BaIPlimit>();
		baIPlimitMapper.deleteByPrimaryKey(id);
		// 重新设置IP限制的缓存
		systemInitService.retsetIplimitCache();
		deleteResult.setSucceed(true);
		deleteResult.setMsg("移除限制成功!");
		return deleteResult;
	}
	/**
	 * No criteria, paging or ordering are set, so every entry comes back in the mapper's default
	 * order.
	 */
	public List<BaIPlimit> getIPlimitlist() {
		BaIPlimitExample baIPlimitExample = new BaIPlimitExample();
		return baIPlimitMapper.selectByExample(baIPlimitExample);
	}
}
