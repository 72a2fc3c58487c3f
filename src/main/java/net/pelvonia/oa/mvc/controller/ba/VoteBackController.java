/*
 * Serves the back-office pages and AJAX endpoints under /system/voteBack for managing votes, their
 * options, vote history, voters and charts. Page handlers return view paths, some after putting
 * every vote into the model. The .do handlers that change data write either the service's message
 * or a fixed text straight to the response body. The listByPage handlers return the service result
 * as the body for an easyUI grid, with Spring binding the grid's paging parameters into Pager.
 * Chart handlers turn request ids into a list and hand the raw response output stream to
 * VoteSheetService, which writes the image itself.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.util.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.oa.mvc.model.entity.gen.BaVote;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteActor;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistory;
import net.pelvonia.oa.mvc.service.ba.VoteActorService;
import net.pelvonia.oa.mvc.service.ba.VoteHistoryService;
import net.pelvonia.oa.mvc.service.ba.VoteOptionService;
import net.pelvonia.oa.mvc.service.ba.VoteService;
import net.pelvonia.oa.mvc.service.ba.VoteSheetService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/system/voteBack")
public class VoteBackController {

	/**
	 * Used by most handlers here, for listing, add, update, delete, publish, end and weight
	 * totals.
	 */
	@Resource
	VoteService voteService;

	@Resource
	VoteOptionService voteOptionService;

	@Resource
	VoteHistoryService voteHistoryService;

	@Resource
	VoteActorService voteActorService;

	/**
	 * Used only by the chart endpoints, which stream images into the response.
	 */
	@Resource
	VoteSheetService voteSheetService;

	/**
	 * 后台管理主页
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("vote.do")
	public String index(Model model) {
		List<BaVote> votes = voteService.listAllVote();
		model.addAttribute("votes", votes);
		return "/core/ba/vote/voteIndex";
	}

	/**
	 * 进入voteType相关页面
	 * 
	 * @param filename
	 * @return
	 */
	@RequestMapping("/voteType/{filename:\\w+}.html")
	public String voteTypeHtml(@PathVariable String filename) {
		// The {filename:\w+} pattern matches only letters, digits and underscores, so the view
		// name appended here cannot contain slashes or dots; for example /voteType/edit.html
		// renders /core/ba/vote/back_page/voteType/edit.
		return "/core/ba/vote/back_page/voteType/" + filename;
	}

	/**
	 * 进入vote的列表页面
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/vote/list.html")
	public String votelistHtml(Model model) {
		return "/core/ba/vote/back_page/vote/list";
	}

	/**
	 * 进入添加页面
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/vote/addForm.html")
	public String voteaddFormHtml(Model model) {
		// The add page uses the editForm view, which is not the form view returned by
		// newVote(Model).
		return "/core/ba/vote/back_page/vote/editForm";
	}

	/**
	 * 列表所有投票
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/vote/list.do")
	public String listVote(Model model) {
		List<BaVote> votes = voteService.listAllVote();
		model.addAttribute("votes", votes);
		return "/core/ba/vote/back_page/vote/list";
	}

	/**
	 * easyUI列表
	 * 
	 * @param vote
	 * @param pager
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/vote/listByPage.do")
	public Object listVoteByPage(BaVote vote, Pager pager) {
		// Spring binds request parameters into both the BaVote filter and the Pager, and the
		// returned object is serialized as the response body for the easyUI grid.
		return voteService.listByPage(vote, pager);
	}

	/**
	 * 去新增的vote页面
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/vote/new.do")
	public String newVote(Model model) {
		return "/core/ba/vote/back_page/vote/form";
	}

	/**
	 * 新增vote
	 * 
	 * @param vote
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/vote/add.do")
	public void newVote(BaVote vote, HttpServletResponse response) throws IOException {

		if (vote == null) {
			response.getWriter().write("保存失败");
			return;
		}

		// No option set is built here, and the service receives null for options, so options are
		// not taken from this request.
		Set<String> options = null;
		// The id is generated on the server and overwrites any id the form may have bound.
		String id = AppUtil.getUUID();
		vote.setId(id);
		String msg = voteService.add(vote, options);
		response.getWriter().write(msg);
	}

	/**
	 * 保存vote
	 * 
	 * @param vote
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/vote/update.do")
	public void updateVote(BaVote vote, HttpServletResponse response) throws IOException {

		// An update needs the id to locate the row, so a vote without one gets the failure text
		// and the service is not called.
		if (vote == null || vote.getId() == null) {
			response.getWriter().write("保存失败");
			return;
		}
		String msg = voteService.update(vote);

		response.getWriter().write(msg);
	}

	/**
	 * 删除votes
	 * 
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/vote/delete.do")
	public void deletVote(String id, HttpServletResponse response) throws IOException {
		String msg = voteService.delet(id);
		response.getWriter().write(msg);
	}

	/**
	 * 发布
	 * 
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/vote/publish.do")
	public void publish(String id, HttpServletResponse response) throws IOException {

		// Publishing stamps the current time as startTime and saves through the same update method
		// that the edit form uses.
		BaVote vote = voteService.getVoteById(id);
		vote.setStartTime(new Date());
		String msg = voteService.update(vote);
		response.getWriter().write(msg);
	}

	/**
	 * 结束
	 * 
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/vote/end.do")
	public void end(String id, HttpServletResponse response) throws IOException {

		BaVote vote = voteService.getVoteById(id);
		// Ending stamps the current time as endTime; VoteFrontController.getVoteOption compares
		// the clock with this value when deciding whether a vote's detail page can still be
		// opened.
		vote.setEndTime(new Date());
		String msg = voteService.update(vote);
		response.getWriter().write(msg);
	}

	/**
	 * 进入主题下的选项页面
	 * 
	 * @param voteId
	 * @param model
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/voteOption/list.html")
	public String voteOptionhtml(String voteId, Model model, HttpServletResponse response) throws IOException {
		// Only the parent vote goes into the model; no options are loaded here.
		BaVote vote = voteService.getVoteById(voteId);
		model.addAttribute("vote", vote);

		return "/core/ba/vote/back_page/voteOption/list";
	}

	/**
	 * easyUI列表
	 * 
	 * @param voteOption
	 * @param pager
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@ResponseBody
	@RequestMapping("/voteOption/listByPage.do")
	public Object listVoteOptionByPage(BaVoteOption voteOption, Pager pager, HttpServletResponse response)
			throws IOException {
		return voteOptionService.listByPage(voteOption, pager);
	}

	/**
	 * 添加voteOption
	 * 
	 * @param voteId
	 * @param voteOption
	 * @param model
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/voteOption/add.do")
	public void addVoteOption(String voteId, BaVoteOption voteOption, Model model, HttpServletResponse response)
			throws IOException {

		// A new option gets a generated id, is tied to the voteId request parameter and starts
		// with tickctNum at 0.
		String id = AppUtil.getUUID();
		voteOption.setId(id);
		voteOption.setVoteId(voteId);
		voteOption.setTickctNum(0);
		voteOptionService.add(voteOption);
		// The reply is the fixed text ok; the service's result is not read.
		response.getWriter().write("ok");
	}

	/**
	 * 更新voteOption
	 * 
	 * @param voteOption
	 * @param model
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/voteOption/update.do")
	public void updateVoteOption(BaVoteOption voteOption, Model model, HttpServletResponse response) throws IOException {
		if (voteOption == null) {
			response.getWriter().write("更新失败");
			return;
		}

		// Sort, image URL and description are printed to standard output before the update is
		// saved.
		System.out.println(voteOption.getSort());
		System.out.println(voteOption.getImageUrl());
		System.out.println(voteOption.getDescription());
		voteOptionService.update(voteOption);
		response.getWriter().write("ok");
	}

	/**
	 * 删除voteOption
	 * 
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/voteOption/delete.do")
	public void deletVoteOption(String id, HttpServletResponse response) throws IOException {
		voteOptionService.delet(id);
		response.getWriter().write("ok");
	}

	/*
	 * voteHistory后台管理
	 */

	/**
	 * 列表投票历史记录
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/voteHistory/list.do")
	public String listVoteHistory(Model model) {
		// The history list is fetched with a null argument to listByPage and goes into the model
		// along with every vote.
		List<BaVotehistory> voteHistorys = voteHistoryService.listByPage(null);
		model.addAttribute("voteHistorys", voteHistorys);
		List<BaVote> votes = voteService.listAllVote();
		model.addAttribute("votes", votes);
		return "/core/ba/vote/back_page/voteHistory/list";
	}

	/**
	 * 删除投票记录
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/voteHistory/delet.do")
	public String deletVoteHistory(String id, Model model) {
		voteHistoryService.delet(id);
		// Redirects to the history list, so the page reloads without the record and a browser
		// refresh repeats the list request, not the delete.
		return "redirect:/system/voteBack/voteHistory/list.do";
	}

	/*
	 * voteActor页面管理
	 */

	/**
	 * 列表所有的投票者
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/voteActor/list.do")
	public String listVoteActor(Model model) {
		// Voters are fetched with a null argument to listByPage and shown on a plain list page.
		List<BaVoteActor> voteActors = voteActorService.listByPage(null);
		model.addAttribute("voteActors", voteActors);
		return "/core/ba/vote/back_page/voteActor/list";
	}

	/**
	 * 列表所有投票用于分析
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/analysis/list.do")
	public String listVoteToAnalysis(Model model) {
		List<BaVote> votes = voteService.listAllVote();
		model.addAttribute("votes", votes);
		return "/core/ba/vote/back_page/analysis/voteList";
	}

	/**
	 * 根据voteId统计该投票的总投票数
	 * 
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/analysis/getTotalWeightByVoteId.do")
	public void getTotalWeightByVoteId(String id, HttpServletResponse response) throws IOException {
		// The summed weight is written as decimal text; for example, a total of 42 gives the body
		// 42.
		Long voteTotalWeight = voteService.sumTotalWeight(id);
		response.getWriter().write(voteTotalWeight.toString());
	}

	/**
	 * 根据voteId进行投票选项饼图分析
	 * 
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/voteOption/showtVoteOptionPieChart.do")
	public void showtVoteOptionPieChart(String id, HttpServletResponse response) throws IOException {
		// The output stream is taken before the service call and the chart is written straight
		// into it. Once getOutputStream has been called, the servlet API forbids getWriter on this
		// response.
		ServletOutputStream os = response.getOutputStream();
		voteSheetService.voteOptionsPieChart(os, id);
	}

	/**
	 * 根据vote对象的id进行投票选项的柱状图比较
	 * 
	 * @param ids 逗号分隔的voteId
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/voteOption/showtVoteOptionBarChart.do")
	public void showtVoteOptionBarChart(String ids, HttpServletResponse response) throws IOException {

		// ids is a comma-separated list of vote ids: "a,b" becomes [a, b]. Tokens are not trimmed,
		// so "a, b" yields " b", and trailing empty tokens are dropped, so "a,b," also gives [a,
		// b].
		String[] splits = ids.split(",");
		List<String> voteIds = new ArrayList<String>();
		for (String id : splits)
			voteIds.add(id);
		ServletOutputStream os = response.getOutputStream();
		voteSheetService.voteOptionsBarChart(os, voteIds);
	}

	/**
	 * 根据投票选项id生成以day为维度的折线图
	 * 
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/voteOption/showtVoteOptionXYLineChartByVoteOptionId.do")
	public void showtVoteOptionsXYLineChartByVoteOptionId(String id, HttpServletResponse response) throws IOException {
		// The single option id is wrapped in a list so that the same line-chart method used for
		// many options can be called, with day as the time unit.
		List<String> ids = new ArrayList<String>();
		ServletOutputStream os = response.getOutputStream();
		ids.add(id);
		voteSheetService.voteOptionsXYLineChart(os, ids, "day");

	}

	/**
	 * 根据投票的时间轴进行该投票所有选项的对比图
	 * 
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/voteOption/showtVoteOptionXYLineChartByVoteId.do")
	public void showtVoteOptionsXYLineChartByVoteId(String id, HttpServletResponse response) throws IOException {
		List<String> ids = new ArrayList<String>();
		ServletOutputStream os = response.getOutputStream();
		// The id of every option of the vote is collected, so the chart covers each option of that
		// vote on a daily axis.
		List<BaVoteOption> voteOptions = voteOptionService.listByVoteId(id);
		for (BaVoteOption voteOption : voteOptions)
			ids.add(voteOption.getId());

		voteSheetService.voteOptionsXYLineChart(os, ids, "day");

	}

	/**
	 * 对比所选的投票主题的投票数，只能以day为维度
	 * 
	 * @param voteIds 逗号分隔的voteId
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("/vote/showtVoteXYLineChart.do")
	public void showtVotesXYLineChartByVoteId(String voteIds, HttpServletResponse response) throws IOException {
		// The ids are parsed the same way as for the bar chart, and the service is called with
		// day, the only dimension this endpoint offers.
		String[] splits = voteIds.split(",");
		List<String> ids = new ArrayList<String>();
		for (String id : splits)
			ids.add(id);
		ServletOutputStream os = response.getOutputStream();
		voteSheetService.votesXYLineChart(os, ids, "day");

	}

}
