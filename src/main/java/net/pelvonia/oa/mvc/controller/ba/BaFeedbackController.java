/*
 * Admin endpoints for feedback entries: the page view, a paged and filtered list, save, delete and
 * a read-only detail view. Each hands the bound request values straight to BaFeedbackService and
 * returns its result as the response body or as a model attribute.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.entity.gen.BaFeedback;
import net.pelvonia.oa.mvc.service.ba.BaFeedbackService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 意见反馈
 */
@Controller
@RequestMapping("/system/feedback")
public class BaFeedbackController {
	@Resource
	private BaFeedbackService baFeedbackService;

	@RequestMapping("")
	public String index() {
		return "/core/ba/feedback/list";
	}

	@RequestMapping("/list")
	@ResponseBody
	public Object list(BaFeedback baFeedback, Pager pager) {
		return baFeedbackService.list(baFeedback, pager);
	}

	@RequestMapping("/save")
	@ResponseBody
	public Object save(BaFeedback baFeedback) {
		return baFeedbackService.save(baFeedback);
	}

	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(String id) {
		return baFeedbackService.delete(id);
	}

	// 查看
	@RequestMapping("/content")
	public String content(String id, Model model) {
		model.addAttribute("feedback", baFeedbackService.getById(id));
		return "/core/ba/feedback/content";
	}
}
