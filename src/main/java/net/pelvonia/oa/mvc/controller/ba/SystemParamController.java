/*
 * Serves the system parameter page and JSON endpoints that search, create, update, delete and look
 * up parameters by name, each passing its bound arguments straight to one SystemParamService
 * method and returning the ServiceResult.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.entity.gen.BaSystemParam;
import net.pelvonia.oa.mvc.service.ba.SystemParamService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/system/systemParam")
public class SystemParamController {

    @Resource
    private SystemParamService systemparamservice;

    @RequestMapping("")
    public String index(Model model, Pager pager) {

        return "/core/ba/systemParam/systemparamlist";
    }

    @ResponseBody
    @RequestMapping("systemParamlist")
    public ServiceResult<List<BaSystemParam>> systemparamlist(Pager pager, BaSystemParam baSystemParam){

        // Search criteria come from request parameters bound into BaSystemParam, paging from
        // Pager.
        return systemparamservice.searchSystemParam(pager ,baSystemParam);
    }

    @ResponseBody
    @RequestMapping("systemParamsave")
    public ServiceResult<BaSystemParam> systemparamsave(BaSystemParam baSystemParam){

        // Save and update bind the same entity from request parameters and differ only in which
        // service method receives it.
        return systemparamservice.saveSystemParam(baSystemParam);
    }

    @ResponseBody
    @RequestMapping("systemParamupdate")
    public ServiceResult<BaSystemParam> systemparamupdate(BaSystemParam baSystemParam){

        return systemparamservice.updateSystemParam(baSystemParam);
    }

    @ResponseBody
    @RequestMapping("systemParamdelete")
    public ServiceResult<BaSystemParam> systemparamdelete(String id){
        return systemparamservice.deleteSystemParam(id);
    }

    @ResponseBody
    @RequestMapping("getSystemParamByName")
    public ServiceResult<String> getSystemParamByName(String name){

        // Looks a parameter up by its name; the result carries a String.
        return systemparamservice.getSystemParamByName(name);
    }
}
