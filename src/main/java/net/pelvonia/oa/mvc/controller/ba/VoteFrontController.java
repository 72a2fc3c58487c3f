/*
 * Serves the public voting pages under /ba/vote: a list of published votes, a vote's detail page
 * with its options, and an AJAX endpoint that records a ballot by client IP through
 * VoteService.doVote. The option-vote handler gathers voter data from the session, cookies and IP.
 * Because its check result is set to 3, it currently answers with the login view.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.service.ServiceResult;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.core.web.WebUtils;
import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.model.entity.gen.BaVote;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOption;
import net.pelvonia.oa.mvc.service.ba.VoteHistoryService;
import net.pelvonia.oa.mvc.service.ba.VoteOptionService;
import net.pelvonia.oa.mvc.service.ba.VoteService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/ba/vote")
public class VoteFrontController {

	@Resource
	VoteService voteService;

	@Resource
	VoteOptionService voteOptionService;

	@Resource
	VoteHistoryService voteHistoryService;

	@RequestMapping("/index")
	public String listVote(Model model) {
		List<BaVote> votes = voteService.listPublishedVote();
		model.addAttribute("votes", votes);
		return "/core/ba/vote/front_page/index";
	}

	@RequestMapping("/do-vote")
	@ResponseBody	
	public Object vote(HttpServletRequest request, String voteId, String[] options) {
		// The voter is identified only by the IP from WebUtils; Spring collects every posted
		// options value into the array, so one ballot can carry several option ids.
		String ip = WebUtils.getIpAddress(request);
		ServiceResult<String> ret = voteService.doVote(voteId, ip, options);
		// On success the voteId is stored in the session under voted and replaces any earlier one,
		// so only the latest vote is remembered; the ServiceResult is returned either way and
		// serialized as the body.
		if (ret != null && ret.isSucceed()) {
			request.getSession().setAttribute("voted", voteId);
		}
		return ret;
	}

	@RequestMapping("/detail")
	public String getVoteOption(Model model, String id) {
		BaVote vote = voteService.getVoteById(id);
		Date currentDate = new Date();
		// A missing vote, or one whose end time has already passed, sends the visitor back to the
		// index; the start time is not checked here.
		if (vote == null || currentDate.getTime() > vote.getEndTime().getTime()) {
			return "redirect:/ba/vote/index";
		}
		
		List<BaVoteOption> options = voteOptionService.listByVoteId(id);
		model.addAttribute("options", options);
		model.addAttribute("vote", vote);
		return "/core/ba/vote/front_page/detail";
	}

	/**
	 * 选项投票
	 * 
	 * @param id
	 * @param voteActorAbstract
	 * @param request
	 * @param response
	 * @param model
	 * @return 投票结果页面
	 */
	@RequestMapping(value = "/voteOption/vote.shtml")
	public String voteOptionVote(String id, String voteActorAbstract, HttpServletRequest request,
			HttpServletResponse response, Model model) {

		String voteOptionId = id;
		String voteActorId = null;
		String voteIP = WebUtils.getIpAddress(request);
		Integer voteMode = null;
		Integer voteWeight = null;
		Integer voteTimes = 0;

		// 获取该投票选项对应的投票主题对象
		BaVoteOption voteOption = voteOptionService.getVoteOptionById(voteOptionId);
		// The option is loaded first because the vote, and so its join mode, is found through the
		// option's voteId.
		BaVote vote = voteService.getVoteById(voteOption.getVoteId());

		voteOptionId = voteOption.getId();

		// 获取session中用户信息
		voteActorId = (String) request.getSession().getAttribute("user_name");

		// 校验结果，目前固定为3
		Integer flag = 3;

		// 未登陆用户应该跳到登陆页面，且需要回跳到投票主题选项页面
		if (flag == 3) {
			// With flag set to 3 just above, this branch runs on every call: the login view gets a
			// prompt and a returnUrl that points back to this vote's detail page.
			model.addAttribute("msg", "请登录！");
			// 回跳
			model.addAttribute("returnUrl", "/ba/vote/detail?id=" + vote.getId());
			return "/core/ba/vote/front_page/login";
		}
		if (flag == 1) {
			return "/core/ba/vote/front_page/missMsg";
		}
		if (flag == 2) {
			return "/core/ba/vote/front_page/missMsg";
		}
		if (flag == 4) {
			return "/core/ba/vote/front_page/missMsg";
		}

		if (voteActorId != null) {
			voteMode = Constant.USERVOTEMODE;
		} else {
			// 投票模式为留言模式且留言内容为空，则返回missMsg页面
			if (vote.getJoinMode() == Constant.MSGVOTEMODE) {
				if (voteActorAbstract == null) {
					model.addAttribute("msg", "请填写个人信息！");
					return "/core/ba/vote/front_page/missMsg";
				}
				voteMode = Constant.MSGVOTEMODE;
			} else if (vote.getJoinMode() == Constant.ANONVOTEMODE) {

				Cookie[] cookies = request.getCookies();
				for (Cookie cookie : cookies != null ? cookies : new Cookie[0]) {
					if ("voteTimes".equals(cookie.getName())) {
						voteTimes = Integer.valueOf(cookie.getValue());
					}
				}

				// The voteTimes cookie counts this browser's anonymous votes; once the count
				// reaches the vote's numDayIp limit, the overVoteNum page is shown with that
				// limit.
				if (voteTimes >= vote.getNumDayIp()) {
					model.addAttribute("msg", vote.getNumDayIp());
					return "/core/ba/vote/front_page/overVoteNum";
				}

				voteMode = Constant.ANONVOTEMODE;
				voteTimes += 1;
				Cookie cookie = new Cookie("voteTimes", voteTimes.toString());
				// 7 * 24 * 60 * 60 = 604800 seconds, so the counter cookie lasts one week, and the
				// path / sends it with every request to the site.
				cookie.setMaxAge(7 * 24 * 60 * 60);
				cookie.setPath("/");
				response.addCookie(cookie);
			}
		}

		voteHistoryService.voteJoinVote(voteOptionId, voteActorId, voteActorAbstract, voteIP, voteMode, voteWeight);
		model.addAttribute("id", voteOption.getVoteId());
		return "redirect:/voteFront/vote/toVote.shtml";
	}

}
