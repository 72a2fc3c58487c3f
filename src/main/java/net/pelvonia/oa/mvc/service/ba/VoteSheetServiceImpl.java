/*
 * Renders vote statistics as 500 by 400 PNG charts written to a caller's output stream, using
 * JFreeChart and data read through four injected mappers. The pie and bar charts use each option's
 * stored ticket count, gathered per vote by getSheetsByVoteId. The two line charts instead count
 * vote-history rows per year, month or day through the two time-series helpers. Each public method
 * builds its dataset, creates the chart, sets fonts and writes the image. No state is kept between
 * calls beyond the injected mappers.
 */
package net.pelvonia.oa.mvc.service.ba;

import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaVoteMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaVoteOptionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaVotehisOptMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaVotehistoryMapper;
import net.pelvonia.oa.mvc.model.entity.BaSheet;
import net.pelvonia.oa.mvc.model.entity.gen.BaVote;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOptionExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehisOpt;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehisOptExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistory;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistoryExample;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.ui.TextAnchor;
import org.springframework.stereotype.Service;

@Service
public class VoteSheetServiceImpl implements VoteSheetService{
    @Resource
    private BaVoteOptionMapper voteOptionMapper;
    @Resource
	private BaVoteMapper voteMapper;
    @Resource
    BaVotehistoryMapper voteHistoryMapper;
    @Resource
    private BaVotehisOptMapper voteHisOptMapper;
    
    
    /*
     * 根据投票ID查询调查表
     */
    private List<BaSheet> getSheetsByVoteId(String voteId)
    {
    	List<BaSheet> sheets = new ArrayList<BaSheet>();
		BaVoteOptionExample voteOptionExample = new BaVoteOptionExample();
		voteOptionExample.createCriteria().andVoteIdEqualTo(voteId);
		// The counts come from each option's own ticket field, not from history rows, so pie and
		// bar charts show stored totals.
		List<BaVoteOption> voteOptions = voteOptionMapper.selectByExample(voteOptionExample);
		BaVote vote = voteMapper.selectByPrimaryKey(voteId);
		// No options gives null rather than an empty list: the pie chart then writes nothing, and
		// the bar chart skips that vote.
		if(voteOptions.size()>0)
		{
			for(BaVoteOption voteOption : voteOptions)
			{
				// Every sheet for one vote carries the same vote name, read once above, with the
				// option's name and its ticket count.
				BaSheet sheet = new BaSheet(voteOption.getName(),vote.getName(),voteOption.getTickctNum().intValue());
				sheets.add(sheet);
			}
			return sheets;
		}
		else
		{
			return null;
		}
    }
    /*
     * 根据投票项ID查询时间序列图
     */
    private TimeSeries getTimeSeriesByVoteOptionId(String voteOptionId, String dateFormat)
    {
    	BaVotehistoryExample voteHistoryExample = new BaVotehistoryExample();
		voteHistoryExample.createCriteria().andVoteOptionIdEqualTo(voteOptionId);
		// Rows matched directly on the option ID come first; the loop below appends histories
		// reached through the link rows, fetching each by primary key with one query per link.
		List<BaVotehistory> voteHistorys = voteHistoryMapper.selectByExample(voteHistoryExample);
		//多选投票的选项记在ba_votehis_opt中，按其投票历史的时间计入
		BaVotehisOptExample voteHisOptExample = new BaVotehisOptExample();
		voteHisOptExample.createCriteria().andOptionIdEqualTo(voteOptionId);
		for (BaVotehisOpt voteHisOpt : voteHisOptMapper.selectByExample(voteHisOptExample)) {
			voteHistorys.add(voteHistoryMapper.selectByPrimaryKey(voteHisOpt.getHisId()));
		}
		// The option's name becomes the series key, which the legend shows.
		BaVoteOption voteOption = voteOptionMapper.selectByPrimaryKey(voteOptionId); 
		
		TimeSeries timeSeries = null;
		// Only "year" and "month" are matched; any other string, null excepted, falls through to
		// day buckets.
		if(dateFormat.equals("year"))
		{
			timeSeries = new TimeSeries(voteOption.getName(), Year.class);
			for(BaVotehistory voteHistory : voteHistorys)
			{
				// Counts one per history row in its period: two votes at 09:00 and 17:00 on the
				// same day under "day" give null, treated as 0, then 1, then 2. The Double cast
				// holds because every value stored here comes from weigh + 1.
				Double weigh = (Double) timeSeries.getValue(new Year(voteHistory.getVoteTime()));
				if (weigh == null)
				{
					weigh = 0D;
				}
    	            timeSeries.addOrUpdate(new Year(voteHistory.getVoteTime()), weigh + 1);
			}
		}
		else if(dateFormat.equals("month"))
		{
			// Same counting as the year branch, with calendar months as buckets.
			timeSeries = new TimeSeries(voteOption.getName(), Month.class);
			for(BaVotehistory voteHistory : voteHistorys)
			{
				Double weigh = (Double) timeSeries.getValue(new Month(voteHistory.getVoteTime()));
				if (weigh == null)
				{
					weigh = 0D;
				}
    	            timeSeries.addOrUpdate(new Month(voteHistory.getVoteTime()), weigh + 1);
			}
		}
		else
		{
			// Default bucket, so an unrecognised format still draws a per-day chart.
			timeSeries = new TimeSeries(voteOption.getName(), Day.class);
			for(BaVotehistory voteHistory : voteHistorys)
			{
				Double weigh = (Double) timeSeries.getValue(new Day(voteHistory.getVoteTime()));
				if (weigh == null)
				{
					weigh = 0D;
				}
    	            timeSeries.addOrUpdate(new Day(voteHistory.getVoteTime()), weigh + 1);
			}
		}
		
		return timeSeries;
    }
    /*
     * 根据投票ID查询时间序列图
     */
    private TimeSeries getTimeSeriesByVoteId(String voteId, String dateFormat)
    {
    	BaVotehistoryExample voteHistoryExample = new BaVotehistoryExample();
		// Selects every history row of the vote whatever option it names, and consults no link
		// rows, so each row counts once.
		voteHistoryExample.createCriteria().andVoteIdEqualTo(voteId);
		List<BaVotehistory> voteHistorys = voteHistoryMapper.selectByExample(voteHistoryExample);
		BaVote vote = voteMapper.selectByPrimaryKey(voteId); 
		
		TimeSeries timeSeries = null;
		if(dateFormat.equals("year"))
		{
			// The vote's name is the series key, so the legend shows one line per vote.
			timeSeries = new TimeSeries(vote.getName(), Year.class);
			for(BaVotehistory voteHistory : voteHistorys)
			{ 
				Double weigh = (Double) timeSeries.getValue(new Year(voteHistory.getVoteTime()));
				if (weigh == null)
				{
					weigh = 0D;
				}
    	            timeSeries.addOrUpdate(new Year(voteHistory.getVoteTime()), weigh + 1);
			}
		}
		else if(dateFormat.equals("month"))
		{
			timeSeries = new TimeSeries(vote.getName(), Month.class);
			for(BaVotehistory voteHistory : voteHistorys)
			{
				Double weigh = (Double) timeSeries.getValue(new Month(voteHistory.getVoteTime()));
				if (weigh == null)
				{
					weigh = 0D;
				}
    	            timeSeries.addOrUpdate(new Month(voteHistory.getVoteTime()), weigh + 1);
			}
		}
		else
		{
			timeSeries = new TimeSeries(vote.getName(), Day.class);
			for(BaVotehistory voteHistory : voteHistorys)
			{
				Double weigh = (Double) timeSeries.getValue(new Day(voteHistory.getVoteTime()));
				if (weigh == null)
				{
					weigh = 0D;
				}
    	            timeSeries.addOrUpdate(new Day(voteHistory.getVoteTime()), weigh + 1);
			}
		}
		
		return timeSeries;
    }
    
    
    /*
     * 按投票项生成饼图
     */
	@Override
	public void voteOptionsPieChart(OutputStream os, String voteId) throws IOException
	{
		List<BaSheet> sheets = getSheetsByVoteId(voteId);
		// Returns without writing to os, so the caller receives empty output instead of an image.
		if(sheets ==null)
		{
			return;
		}
		DefaultPieDataset dataset = new DefaultPieDataset();
		for(BaSheet sheet : sheets)
		{
			// A repeated key replaces the earlier value, so two options with the same name
			// collapse into one slice holding the last count.
			dataset.setValue(sheet.getName(), sheet.getValue());
		}
		// Legend on, tooltips and URLs off; the title is then replaced to give it a bold 25-point
		// font.
		JFreeChart chart = ChartFactory.createPieChart("投票统计图", dataset, true, false, false);
		chart.setTitle(new TextTitle("投票统计图",new Font("黑体",Font.BOLD,25)));
		PiePlot plot = (PiePlot)chart.getPlot();
		// Label and legend fonts are set explicitly so the Chinese text renders in the chosen
		// face.
		plot.setLabelFont(new Font("黑体", Font.BOLD, 20));  //设置图表中数字标签的字体
		LegendTitle legend = chart.getLegend();
		legend.setItemFont(new Font("黑体", Font.BOLD, 18)); //设置图表中表示标题的字体
		ChartUtilities.writeChartAsPNG(os, chart, 500, 400);
	}



	@Override
	public void voteOptionsBarChart(OutputStream os, List<String> voteIds) throws IOException
	{
		// Sheets from all requested votes go into one dataset; an empty or fully skipped list
		// still yields a chart with no bars.
		List<BaSheet> sheets = new ArrayList<BaSheet>();
		for(String voteId : voteIds)
		{
			List<BaSheet> sheetsByVoteId = getSheetsByVoteId(voteId);
			if(sheetsByVoteId!=null)
			{
				sheets.addAll(sheetsByVoteId);	
			}
		}
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for(BaSheet sheet : sheets)
		{
			// The row key (series) comes from getKey and the column key (category) from getName;
			// adding the same pair again replaces the value rather than summing it.
			dataset.addValue(sheet.getValue(), sheet.getKey(), sheet.getName());
		}
		// Vertical 3D bars with a legend, no tooltips or URLs; the axis labels read "options" and
		// "votes".
		JFreeChart chart = ChartFactory.createBarChart3D("投票统计图", "投票项", "票数", dataset, PlotOrientation.VERTICAL, true, false, false);
    	//设置标题字体
    	chart.setTitle(new TextTitle("投票统计图", new Font("黑体",Font.BOLD,25))); 
    	CategoryPlot plot = (CategoryPlot)chart.getPlot();
    	// The casts rely on the axis types the factory installs for a category bar chart.
    	NumberAxis numberaxis = (NumberAxis)plot.getRangeAxis();
    	
    	CategoryAxis domainAxis = plot.getDomainAxis();
    	domainAxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 11));  
    	domainAxis.setLabelFont(new Font("宋体", Font.PLAIN, 12));  
    	numberaxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));  
    	numberaxis.setLabelFont(new Font("黑体", Font.PLAIN, 12));
        chart.getLegend().setItemFont(new Font("宋体", Font.PLAIN, 12));
		ChartUtilities.writeChartAsPNG(os, chart, 500, 400);
	}



	@Override
	public void voteOptionsXYLineChart(OutputStream os, List<String> voteOptionIds, String dateFormat) throws IOException
	{
		// One series per option ID in the given order; each helper call runs its own queries, so
		// the cost grows with the number of options and link rows.
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for(String voteOptionId : voteOptionIds)
		{
			dataset.addSeries(getTimeSeriesByVoteOptionId(voteOptionId, dateFormat));
		}
		// Legend and tooltips on, URLs off; the axis labels read "time" and "votes".
		JFreeChart chart = ChartFactory.createTimeSeriesChart("投票统计图", "统计时间", "票数", dataset, true, true, false);
    	//设置标题字体
    	chart.setTitle(new TextTitle("投票统计图", new Font("黑体",Font.BOLD,25))); 
    	XYPlot plot = (XYPlot)chart.getPlot();  
        NumberAxis numberaxis = (NumberAxis)plot.getRangeAxis();
        DateAxis dateAxis = (DateAxis)plot.getDomainAxis();
        numberaxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));  
        numberaxis.setLabelFont(new Font("黑体", Font.PLAIN, 12));
        dateAxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));  
        dateAxis.setLabelFont(new Font("黑体", Font.PLAIN, 12));
        
        // The tick format matches the bucket size the helper used, so each point's label names its
        // own period; the final else pairs with the helper's day branch.
        SimpleDateFormat formatter = null;
        if(dateFormat.equals("year"))
        {
        	formatter = new SimpleDateFormat("yyyy年"); 
        }
        else if(dateFormat.equals("month"))
        {
        	formatter = new SimpleDateFormat("yy年MM月"); 	
        }
        else
        {
        	formatter = new SimpleDateFormat("MM月dd日"); 	
        }
        dateAxis.setDateFormatOverride(formatter);
        chart.getLegend().setItemFont(new Font("宋体", Font.PLAIN, 12));
        // The cast relies on the factory installing an XYLineAndShapeRenderer for time-series
        // charts; showing shapes marks each period's point, which matters when a series has a
        // single point.
        XYLineAndShapeRenderer xylineandshaperenderer = (XYLineAndShapeRenderer)plot.getRenderer();
        xylineandshaperenderer.setBaseShapesVisible(true);
        
       //下面几个是显示每个点上的标签
        XYItemRenderer xyitem = plot.getRenderer();
        xyitem.setBaseItemLabelsVisible(true);
        // Puts a label above each point and left-aligns its text from there.
        xyitem.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BASELINE_LEFT));
        xyitem.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator());
        xyitem.setBaseItemLabelFont(new Font("Dialog", Font.BOLD, 14));
        // xyitem is the same object as the plot's current renderer, so this call keeps the
        // settings made above in place.
        plot.setRenderer(xyitem);
        ChartUtilities.writeChartAsPNG(os, chart, 500, 400);
	}



	@Override
	public void votesXYLineChart(OutputStream os, List<String> voteIds, String dateFormat) throws IOException 
	{
		// One series per vote counting all its history rows; the formatting below matches the
		// option line chart so the two images look alike.
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for(String voteId : voteIds)
		{
			dataset.addSeries(getTimeSeriesByVoteId(voteId, dateFormat));
		}
		JFreeChart chart = ChartFactory.createTimeSeriesChart("投票统计图", "统计时间", "票数", dataset, true, true, false);
    	//设置标题字体
    	chart.setTitle(new TextTitle("投票统计图", new Font("黑体",Font.BOLD,25))); 
    	XYPlot plot = (XYPlot)chart.getPlot();  
        NumberAxis numberaxis = (NumberAxis)plot.getRangeAxis();
        DateAxis dateAxis = (DateAxis)plot.getDomainAxis();
        numberaxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));  
        numberaxis.setLabelFont(new Font("黑体", Font.PLAIN, 12));
        dateAxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));  
        dateAxis.setLabelFont(new Font("黑体", Font.PLAIN, 12));
        
        SimpleDateFormat formatter = null;
        if(dateFormat.equals("year"))
        {
        	formatter = new SimpleDateFormat("yyyy年"); 
        }
        else if(dateFormat.equals("month"))
        {
        	formatter = new SimpleDateFormat("yy年MM月"); 	
        }
        else
        {
        	formatter = new SimpleDateFormat("MM月dd日"); 	
        }
        dateAxis.setDateFormatOverride(formatter);
        chart.getLegend().setItemFont(new Font("宋体", Font.PLAIN, 12));
        XYLineAndShapeRenderer xylineandshaperenderer = (XYLineAndShapeRenderer)plot.getRenderer();
        xylineandshaperenderer.setBaseShapesVisible(true);
        
       //下面几个是显示每个点上的标签
        XYItemRenderer xyitem = plot.getRenderer();
        xyitem.setBaseItemLabelsVisible(true);
        xyitem.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BASELINE_LEFT));
        xyitem.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator());
        xyitem.setBaseItemLabelFont(new Font("Dialog", Font.BOLD, 14));
        plot.setRenderer(xyitem);
        // Writes the finished chart to the stream; closing os is left to the caller.
        ChartUtilities.writeChartAsPNG(os, chart, 500, 400);
	}




	
}
