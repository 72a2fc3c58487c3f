/*
 * CRUD endpoints for IP-limit records under /system/IPlimit: the page view plus list, save, update
 * and delete. Each passes bound parameters to IPlimitService and returns its typed ServiceResult
 * as JSON.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.entity.gen.BaIPlimit;
import net.pelvonia.oa.mvc.service.ba.IPlimitService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/system/IPlimit")
public class IPlimitController {

    @Resource
    private IPlimitService iplimitService;

    @RequestMapping("")
    public String index() {

        return "/core/ba/IPlimit/IPlimitlist";
    }

    /**
     * The mapping has no leading slash, but Spring still joins it to the class path, giving
     * /system/IPlimit/IPlimitlist.
     */
    @ResponseBody
    @RequestMapping("IPlimitlist")
    public ServiceResult<List<BaIPlimit>> iplimitlist(Pager pager, BaIPlimit baIPlimit){

        return iplimitService.getIPlimitlist(pager, baIPlimit);
    }

    @ResponseBody
    @RequestMapping("IPlimitsave")
    public ServiceResult<BaIPlimit> iplimitsave(BaIPlimit baIPlimit){

        // Save and update are separate endpoints calling separate service methods. This controller
        // does not choose between them by id.
        return iplimitService.saveIPlimit(baIPlimit);
    }

    @ResponseBody
    @RequestMapping("IPlimitupdate")
    public ServiceResult<BaIPlimit> iplimitupdate(BaIPlimit baIPlimit){

        return iplimitService.updateIPlimit(baIPlimit);
    }

    @ResponseBody
    @RequestMapping("IPlimitdelete")
    public ServiceResult<BaIPlimit> iplimitdelete(String id){

        return iplimitService.deleteById(id);
    }
}
