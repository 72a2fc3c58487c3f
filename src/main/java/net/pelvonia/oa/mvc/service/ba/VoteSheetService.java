package net.pelvonia.oa.mvc.service.ba;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Each method writes a chart for the given vote or options to the stream the caller passes in.
 */
public interface VoteSheetService {

    /**
     * 对指定投票的投票选项进行票种占比查询
     *
     * @param os
     * @param voteId
     * @throws IOException
     */
    void voteOptionsPieChart(OutputStream os, String voteId) throws IOException;

    /**
     * 对指定投票选项生成柱状图
     *
     * @param os
     * @param voteIds
     * @throws IOException
     */
    void voteOptionsBarChart(OutputStream os, List<String> voteIds) throws IOException;

    /**
     * 对指定投票选项生成折线图
     * @param os
     * @param optionIds
     * @param dateFormat
     * @throws IOException
     */
    void voteOptionsXYLineChart(OutputStream os, List<String> optionIds,  String dateFormat) throws IOException;

    /**
     * 对指定投票事件生成折线图
     *
     * @param os
     * @param voteIds
     * @param dateFormat
     * @throws IOException
     */
    void votesXYLineChart(OutputStream os, List<String> voteIds, String dateFormat) throws IOException;

}
