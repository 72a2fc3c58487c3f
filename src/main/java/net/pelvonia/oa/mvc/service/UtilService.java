/*
 * Rebuilds the tree codes and the owning-company ids of the whole organization hierarchy. It first
 * clears the tree-code sequence table and marks every type "1" organization as its own company. It
 * then walks down from each root (parent id "-1"), giving every child a new code derived from its
 * parent's code, and setting the parent's org id on type "2" children. Company ids must be set
 * before the walk, because children copy them from their parent during the walk.
 */
package net.pelvonia.oa.mvc.service;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaOrganizationMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaTreecodeSequenceMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganizationExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaTreecodeSequenceExample;
import net.pelvonia.oa.mvc.service.ba.SeqenceService;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * util服务
 * */
@Service
public class UtilService {

	@Resource
	private BaOrganizationMapper organizationMapper;
	
	@Resource
	private SeqenceService sequenceService;
	
	@Resource
	private BaTreecodeSequenceMapper baTreecodeSequenceMapper;
	
	/**
	 * 重新生成全部组织机构的编码并设置所属公司
	 * */
	public void batchUpdateOrganization(){
		//删除code表所有数据
		BaTreecodeSequenceExample treecodeSequenceExample = new BaTreecodeSequenceExample();
		treecodeSequenceExample.createCriteria();
		// An empty criteria matches every row, so this removes all stored sequences and code
		// generation starts fresh.
		this.baTreecodeSequenceMapper.deleteByExample(treecodeSequenceExample);
		
		BaOrganizationExample example = new BaOrganizationExample();
		example.createCriteria().andTypeEqualTo("1");	//处理公司
		List<BaOrganization> organizations = this.organizationMapper.selectByExample(example);
		
		for(BaOrganization organization: organizations){
			organization.setOrgId(organization.getId());
			this.organizationMapper.updateByPrimaryKeySelective(organization);
		}
		
		example.clear();
		example.createCriteria().andParentIdEqualTo("-1");
		organizations = this.organizationMapper.selectByExample(example);
		
		// Root organizations keep their existing code, which serves as the prefix for their
		// descendants' new codes.
		for(BaOrganization org: organizations){
			this.recursivelyUpdate(org);
		}
	}
	
	/**
	 * 递归调用更新公司和部门结构的treecode和orgId
	 * @param organization
	 * */
	public void recursivelyUpdate(BaOrganization organization){
		BaOrganizationExample example = new BaOrganizationExample();
		example.createCriteria().andParentIdEqualTo(organization.getId());

		List<BaOrganization> organizations = this.organizationMapper.selectByExample(example);
		
		if(!CollectionUtils.isEmpty(organizations)){
			for(BaOrganization org: organizations){
				org.setCode(this.sequenceService.getNextCode("organization", organization.getCode()));
				
				// Only type "2" children inherit the parent's org id. Other types keep the value
				// they already have, such as companies, which were set to their own id earlier.
				if("2".equals(org.getType())){
					org.setOrgId(organization.getOrgId());
				}
				this.organizationMapper.updateByPrimaryKeySelective(org);
				this.recursivelyUpdate(org);
			}
		}
	}
}
