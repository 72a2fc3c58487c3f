/*
 * Exposes one endpoint under "/system/util" that runs a batch update of organization data through
 * the utility service and returns an empty body.
 */
package net.pelvonia.oa.mvc.controller;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.service.UtilService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/system/util")
public class UtilController
{
    @Resource
    private UtilService utilService;

    /**
     * 批量更新organization
     */
    @RequestMapping("/batchUpdateOrganization")
    @ResponseBody
    public void batchUpdateOrganization(){
    	utilService.batchUpdateOrganization();
    }
}
