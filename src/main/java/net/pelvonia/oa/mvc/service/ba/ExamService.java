/*
 * Stores and grades exams held in generated mapper tables: subjects, their questions, each
 * question's options, and submitted result records with one detail row per answer. Admin methods
 * create, enable, disable and delete subjects and questions, while searchExamSubject and check
 * gather a subject with its questions and options for display. saveQuestion stores correct answers
 * joined by "/%", which saveExam splits to grade a submission, raise each question's right count
 * and insert the result record. That record must already be in the session under
 * "examResultRecord" before saveExam runs. analysisExam then reports participants, the average
 * score and questions ordered by right count.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamOptionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamQuestionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamResultDetailMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamResultRecordMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamSubjectMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.entity.BaExamQuestionAO;
import net.pelvonia.oa.mvc.model.entity.BaExamQuestionAndOptionExt;
import net.pelvonia.oa.mvc.model.entity.BaExamResultRecordAO;
import net.pelvonia.oa.mvc.model.entity.BaExamSubjectAO;
import net.pelvonia.oa.mvc.model.entity.BaExamSubjectAndQuestionAndOptionExt;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamOptionExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamQuestion;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamQuestionExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultDetail;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultDetailExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultRecord;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultRecordExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamSubject;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamSubjectExample;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ExamService {
    @Resource
    private BaExamSubjectMapper baExamSubjectMapper;
    @Resource
    private BaExamQuestionMapper baExamQuestionMapper;
    @Resource
    private BaExamOptionMapper baExamOptionMapper;
    @Resource
    private BaExamResultRecordMapper baExamResultRecordMapper;
    @Resource
    private BaExamResultDetailMapper baExamResultDetailMapper;
    @Resource
    private BaUserMapper baUserMapper;
    /**
     * Used by insertExamSubject to stamp the creator id and name from the current user.
     */
    @Resource
    private UserUtils userUtils;
    /**
     * Read only by saveExam, which takes the partly filled result record from the attribute
     * "examResultRecord".
     */
    @Resource
    private HttpSession session;


    /**
     * The page and its count both come from the same example, newest subjects first; the caller
     * reads them from the "total" and "rows" additional properties, as the result's data is never
     * set.
     */
    public ServiceResult<List<BaExamSubject>> searchExam(Pager pager, BaExamSubject baExamSubject) {
        if( pager == null) {
            throw new RuntimeException("Null pager instance for query previlege");
        }
        ServiceResult<List<BaExamSubject>> searchResult = new ServiceResult<List<BaExamSubject>>();
        BaExamSubjectExample baExamSubjectExample = new BaExamSubjectExample();
        baExamSubjectExample.setOrderByClause("fcreate_date desc");
        baExamSubjectExample.setPage(pager);
        searchResult.setAdditionalProperties("total", baExamSubjectMapper.countByExample(baExamSubjectExample));
        searchResult.setAdditionalProperties("rows", baExamSubjectMapper.selectByExample(baExamSubjectExample));
        return searchResult;
    }

    /**
     * Builds the subject view with per-type counts and score totals, one pass over the subject's
     * questions sorted by type "1" to "4". Example: a single-choice question worth 2 and a fill
     * question worth 3 give totalscore 5, radionumber 1, radioscore 2, fillnumber 1 and fillscore
     * 3. A question of any other type still counts toward questionnumber and totalscore but is
     * left out of the question list.
     */
    public BaExamSubjectAndQuestionAndOptionExt searchExamSubject(String sId)
    {
        if(StringUtils.isBlank(sId))
        {
            throw new RuntimeException("没有科目id值!");
        }
        BaExamSubjectAndQuestionAndOptionExt baExamSubjectAndQuestionAndOptionExt = new BaExamSubjectAndQuestionAndOptionExt();
        BaExamSubject baExamSubject = baExamSubjectMapper.selectByPrimaryKey(sId);
        baExamSubjectAndQuestionAndOptionExt.setBaExamSubject(baExamSubject);
        BaExamQuestionExample baExamQuestionExample = new BaExamQuestionExample();
        baExamQuestionExample.createCriteria().andSubjectIdEqualTo(sId);
        baExamQuestionExample.setOrderByClause("fquestion_type asc");
        List<BaExamQuestion> questionlist = baExamQuestionMapper.selectByExample(baExamQuestionExample);
        // Each total is reset here, so the counts describe only this subject.
        int totalscore = 0;
        int radionumber = 0;
        int radioscore = 0;
        int checkboxnumber = 0;
        int checkboxscore = 0;
        int fillnumber = 0;
        int fillscore = 0;
        int replynumber = 0;
        int replyscore = 0;
        List<BaExamQuestionAndOptionExt> questions = new ArrayList<BaExamQuestionAndOptionExt>();
        for(int i = 0; i < questionlist.size(); i++)
        {
            BaExamQuestionAndOptionExt baExamQuestionAndOptionExt = new BaExamQuestionAndOptionExt();
            baExamQuestionAndOptionExt.setBaExamQuestion(questionlist.get(i));
            totalscore += questionlist.get(i).getScore();
            // Only the choice types "1" and "2" load options, ordered by findex; types "3" and "4"
            // are added with no option list.
            if(questionlist.get(i).getQuestionType().equals("1"))
            {
                BaExamOptionExample baExamOptionExample = new BaExamOptionExample();
                baExamOptionExample.createCriteria().andQuestionIdEqualTo(questionlist.get(i).getId());
                baExamOptionExample.setOrderByClause("findex asc");
                List<BaExamOption> optionlist = baExamOptionMapper.selectByExample(baExamOptionExample);
                radionumber ++;
                radioscore = radioscore + questionlist.get(i).getScore();
                baExamQuestionAndOptionExt.setBaExamOptionList(optionlist);
                questions.add(baExamQuestionAndOptionExt);
            }
            else if(questionlist.get(i).getQuestionType().equals("2"))
            {
                BaExamOptionExample baExamOptionExample = new BaExamOptionExample();
                baExamOptionExample.createCriteria().andQuestionIdEqualTo(questionlist.get(i).getId());
                baExamOptionExample.setOrderByClause("findex asc");
                List<BaExamOption> optionlist = baExamOptionMapper.selectByExample(baExamOptionExample);
                checkboxnumber ++;
                checkboxscore = checkboxscore + questionlist.get(i).getScore();
                baExamQuestionAndOptionExt.setBaExamOptionList(optionlist);
                questions.add(baExamQuestionAndOptionExt);
            }
            else if(questionlist.get(i).getQuestionType().equals("3"))
            {
                questions.add(baExamQuestionAndOptionExt);
                fillnumber ++;
                fillscore = fillscore + questionlist.get(i).getScore();
            }
            else if(questionlist.get(i).getQuestionType().equals("4"))
            {
                questions.add(baExamQuestionAndOptionExt);
                replynumber ++;
                replyscore = replyscore + questionlist.get(i).getScore();
            }
        }
        baExamSubjectAndQuestionAndOptionExt.setQuestionnumber(questionlist.size());
        baExamSubjectAndQuestionAndOptionExt.setTotalscore(totalscore);
        baExamSubjectAndQuestionAndOptionExt.setRadionumber(radionumber);
        baExamSubjectAndQuestionAndOptionExt.setRadioscore(radioscore);
        baExamSubjectAndQuestionAndOptionExt.setCheckboxnumber(checkboxnumber);
        baExamSubjectAndQuestionAndOptionExt.setCheckboxscore(checkboxscore);
        baExamSubjectAndQuestionAndOptionExt.setFillnumber(fillnumber);
        baExamSubjectAndQuestionAndOptionExt.setFillscore(fillscore);
        baExamSubjectAndQuestionAndOptionExt.setReplynumber(replynumber);
        baExamSubjectAndQuestionAndOptionExt.setReplyscore(replyscore);
        baExamSubjectAndQuestionAndOptionExt.setBaExamQuestionAndOptionExt(questions);
        return baExamSubjectAndQuestionAndOptionExt;
    }


    /**
     * Title, a positive limit time and both dates are required; otherwise nothing is written and
     * the result carries a failure message.
     */
    public ServiceResult<Object> insertExamSubject(BaExamSubject baExamSubject)
    {
        if(baExamSubject==null){throw new RuntimeException("没有实例化!");}
        ServiceResult<Object> insertResult = new ServiceResult<Object>();
        if(StringUtils.isNotBlank(baExamSubject.getTitle()) && baExamSubject.getLimitTime() >0 && baExamSubject.getStartDate() != null && baExamSubject.getEndDate() != null)
        {
            String sId = AppUtil.getUUID();
            baExamSubject.setId(sId);
            // New subjects start in status "0", the same value changetoenable writes.
            baExamSubject.setStatus("0");
            baExamSubject.setCreaterId(userUtils.getCurrentUser().getId());
            baExamSubject.setCreateName(userUtils.getCurrentUser().getName());
            baExamSubject.setCreateDate(new Date());
            baExamSubjectMapper.insert(baExamSubject);
            insertResult.setSucceed(true);
            // The generated id is returned as data so the caller can attach questions to the new
            // subject.
            insertResult.setData(sId);
            insertResult.setMsg("项目信息保存成功");
        }else
        {
            insertResult.setSucceed(false);
            insertResult.setMsg("项目信息保存失败,缺少必要信息!");
        }
        return insertResult;
    }

    //将调查项目改为启用状态
    public ServiceResult<Object> changetoenable(String sid)
    {
        // A selective update writes only the id and status, so all other subject columns keep
        // their values.
        if(StringUtils.isBlank(sid)){throw new RuntimeException("缺少必要参数");}
        ServiceResult<Object> Result = new ServiceResult<Object>();
        BaExamSubject baExamSubject = new BaExamSubject();
        baExamSubject.setId(sid);
        baExamSubject.setStatus("0");
        baExamSubjectMapper.updateByPrimaryKeySelective(baExamSubject);
        Result.setSucceed(true);
        return Result;
    }
    //将调查项目改为禁用状态
    public ServiceResult<Object> changetodisenable(String sid)
    {
        // Writes status "1"; as in changetoenable, only the status column changes.
        if(StringUtils.isBlank(sid)){throw new RuntimeException("缺少必要参数");}
        ServiceResult<Object> Result = new ServiceResult<Object>();
        BaExamSubject baExamSubject = new BaExamSubject();
        baExamSubject.setId(sid);
        baExamSubject.setStatus("1");
        baExamSubjectMapper.updateByPrimaryKeySelective(baExamSubject);
        Result.setSucceed(true);
        return Result;
    }

    //添加调查问题
    public ServiceResult<Object> addExamQuestion(String sid,String questionType,String question,String score,String[] answer,String[] content)
    {
        // A blank required argument throws, whereas a missing answer array only returns a failure
        // result with nothing written.
        if(StringUtils.isBlank(sid) || StringUtils.isBlank(questionType) || StringUtils.isBlank(question) || StringUtils.isBlank(score))
        {
            throw new RuntimeException("缺少必要信息");
        }
        ServiceResult<Object> Result = new ServiceResult<Object>();
        if(answer == null)
        {
            Result.setSucceed(false);
            Result.setMsg("您没有给出参考答案系统无法自动批阅!");
        }else
        {
            BaExamQuestion baExamQuestion = new BaExamQuestion();
            String qid = AppUtil.getUUID();
            baExamQuestion.setId(qid);
            baExamQuestion.setSubjectId(sid);
            baExamQuestion.setTitle(question);
            baExamQuestion.setQuestionType(questionType);
            // score must parse as an integer, or NumberFormatException is thrown before anything
            // is stored.
            baExamQuestion.setScore(Integer.parseInt(score));
            if(questionType.equals("2")) //多选
            {
                // Multiple-choice answers are joined with no separator, so {"A","C"} is stored as
                // "AC".
                StringBuilder sb = new StringBuilder();
                for(String str : answer)
                {
                    sb.append(str);
                }
                baExamQuestion.setAnswer(sb.toString());
            }else  //单选，填空，简答
            {
                // Every other type keeps only the first element, so answer must hold at least one
                // entry.
                baExamQuestion.setAnswer(answer[0]);
            }
            //如果是单选，多选题那么要在试题选项表内插入选项对应问题ID
            if(questionType.equals("1")||questionType.equals("2"))
            {
                // Options are lettered in the order of content, so content may hold at most six
                // entries, one per letter A to F.
                String[] index = {"A","B","C","D","E","F"};
                for(int i =0; i < content.length; i++)
                {
                    BaExamOption baExamOption = new BaExamOption();
                    baExamOption.setId(AppUtil.getUUID());
                    baExamOption.setQuestionId(qid);
                    baExamOption.setContent(content[i]);
                    baExamOption.setIndex(index[i]);
                    baExamOptionMapper.insert(baExamOption);
                }

            }
            // The question row is inserted after its options, all linked by the qid generated
            // above.
            baExamQuestionMapper.insert(baExamQuestion);
            Result.setSucceed(true);
            Result.setMsg("添加成功!");

        }
        return Result;
    }
    //修改调查问题
    public ServiceResult<Object> updateExamQuestion(String qid,String questionType,String question,String score,
                                                    String[] answer, String[] oid, String[] content)
    {
        // Same checks as addExamQuestion; qid must name an existing question, because only a
        // by-key update is done.
        if(StringUtils.isBlank(qid) || StringUtils.isBlank(questionType) || StringUtils.isBlank(question) || StringUtils.isBlank(score))
        {
            throw new RuntimeException("缺少必要信息");
        }
        ServiceResult<Object> Result = new ServiceResult<Object>();
        if(answer == null)
        {
            Result.setSucceed(false);
            Result.setMsg("您没有给出参考答案系统无法自动批阅!");
        }else
        {
            BaExamQuestion baExamQuestion = new BaExamQuestion();
            baExamQuestion.setId(qid);
            baExamQuestion.setQuestionType(questionType);
            baExamQuestion.setTitle(question);
            // The subject id is not set, so the selective update leaves the question's subject
            // unchanged.
            baExamQuestion.setScore(Integer.parseInt(score));
            if(questionType.equals("2")) //多选
            {
                StringBuilder sb = new StringBuilder();
                for(String str : answer)
                {
                    sb.append(str);
                }
                baExamQuestion.setAnswer(sb.toString());
            }else  //单选，填空，简答
            {
                baExamQuestion.setAnswer(answer[0]);
            }
            baExamQuestionMapper.updateByPrimaryKeySelective(baExamQuestion);
            //如果是单选，多选题那么要依次对选项表内内容进行修改
            if(questionType.equals("1")||questionType.equals("2"))
            {
                // oid and content are parallel arrays: each existing option id gets the content at
                // the same position, so content needs at least as many entries as oid. The index
                // column is not set, so each option keeps its letter.
                for(int i = 0; i < oid.length; i++)
                {
                    BaExamOption baExamOption = new BaExamOption();
                    baExamOption.setId(oid[i]);
                    baExamOption.setQuestionId(qid);
                    baExamOption.setContent(content[i]);
                    baExamOptionMapper.updateByPrimaryKeySelective(baExamOption);
                }
            }
            Result.setSucceed(true);
            Result.setMsg("更新成功!");
        }
        return Result;
    }


    //删除项目问题
    public ServiceResult<Object> deleteExamQuestion(String qid,String questionType)
    {
        // questionType comes from the caller and decides whether options are removed; the stored
        // type is not read.
        if(StringUtils.isBlank(qid) || StringUtils.isBlank(questionType))
        {
            throw new RuntimeException("缺少必要参数");
        }
        ServiceResult<Object> Result = new ServiceResult<Object>();
        Boolean isSucceed = false;
        // The question row is deleted before its options; for types "3" and "4" no option rows are
        // touched.
        baExamQuestionMapper.deleteByPrimaryKey(qid);
        if(questionType.equals("1")||questionType.equals("2"))      //如果是单选多选，那么要删除问题所属的所有选项表
        {
            BaExamOptionExample baExamOptionExample = new BaExamOptionExample();
            baExamOptionExample.createCriteria().andQuestionIdEqualTo(qid);
            baExamOptionMapper.deleteByExample(baExamOptionExample);
        }
        isSucceed = true;

        if(isSucceed){
            Result.setSucceed(true);
            Result.setMsg("删除成功");
        }else
        {
            Result.setSucceed(true);
            Result.setMsg("删除失败");
        }
        return Result;
    }


    //按记录ID统计用户类型为"0"的答卷条数
    public int analysisContSum1(String sid)
    {
        // Counts records whose id column equals sid and whose user type is "0".
        if(StringUtils.isBlank(sid)){throw new RuntimeException("您要查询的试题不存在！");}
        //要返回的答卷条数
        BaExamResultRecordExample berre = new BaExamResultRecordExample();
        // createCriteria registers the first criteria, which getOredCriteria().get(0) then narrows
        // with both conditions.
        berre.createCriteria();
        berre.getOredCriteria().get(0).andIdEqualTo(sid);
        berre.getOredCriteria().get(0).andUserTypeEqualTo("0");
        return baExamResultRecordMapper.countByExample(berre);
    }

    //按记录ID统计用户类型为"1"的答卷条数
    public int analysisContSum2(String sid)
    {
        // Same count as analysisContSum1 but for user type "1".
        if(StringUtils.isBlank(sid)){throw new RuntimeException("您要查询的试题不存在！");}
        //要返回的答卷条数
        BaExamResultRecordExample berre = new BaExamResultRecordExample();
        berre.createCriteria();
        berre.getOredCriteria().get(0).andIdEqualTo(sid);
        berre.getOredCriteria().get(0).andUserTypeEqualTo("1");
        return baExamResultRecordMapper.countByExample(berre);
    }

    //考试科目包括的分值
    public int getscore(String sid)
    {
        // Sums the score of every question in the subject; a subject with no questions gives 0.
        BaExamQuestionExample baExamQuestionExample = new BaExamQuestionExample();
        baExamQuestionExample.createCriteria().andSubjectIdEqualTo(sid);
        List<BaExamQuestion> baExamQuestionlist  = baExamQuestionMapper.selectByExample(baExamQuestionExample);
        int sum = 0;
        for(BaExamQuestion question:baExamQuestionlist)
        {
            sum = sum + question.getScore();
        }
        return sum;
    }

    //构建查询条件并读取试卷，返回空的结果对象
    public ServiceResult<Object> analysis(BaExamResultRecord bRecord, Pager pager, String subjectId)
    {
        // A blank subject id throws before any query runs.
        if(StringUtils.isBlank(subjectId)){throw new RuntimeException("要查询的试卷的Id不存在！");}
        BaExamResultRecordExample baExamResultRecordExample = new BaExamResultRecordExample();
        baExamResultRecordExample.createCriteria();
        if( bRecord != null && StringUtils.isNotBlank(bRecord.getGuestName()))
        {
            baExamResultRecordExample.getOredCriteria().get(0).andGuestNameLike("%"+bRecord.getGuestName()+"%");
        }
        BaExamResultRecordAO baExamResultRecordAO = new BaExamResultRecordAO();
        ServiceResult<Object> Result = new ServiceResult<Object>();
        baExamResultRecordExample.getOredCriteria().get(0).andSubjectIdEqualTo(subjectId);
        // The subject must exist, because its title is read straight from the returned row.
        BaExamSubject baExamSubject = baExamSubjectMapper.selectByPrimaryKey(subjectId);
        String title = baExamSubject.getTitle();
        return Result;
    }

    /**
     * Loads the subject with its questions in findex order, each with its options in findex order.
     * A subject with no questions gets an empty list rather than null. The id must name an
     * existing subject, since its id is read from the returned row.
     */
    public BaExamSubjectAO check(String id) {
        BaExamSubject baExamSubject = baExamSubjectMapper.selectByPrimaryKey(id);
        BaExamSubjectAO examSubjectAO = new BaExamSubjectAO(baExamSubject);
        List<BaExamQuestionAO> examQuestionAOs = new ArrayList<>();
        BaExamQuestionExample examQuestionExample = new BaExamQuestionExample();
        examQuestionExample.createCriteria().andSubjectIdEqualTo(baExamSubject.getId());
        examQuestionExample.setOrderByClause("findex asc");
        List<BaExamQuestion> examQuestions = baExamQuestionMapper.selectByExample(examQuestionExample);
        if (!CollectionUtils.isEmpty(examQuestions)) {
            for (BaExamQuestion examQuestion : examQuestions) {
                BaExamQuestionAO examQuestionAO = new BaExamQuestionAO(examQuestion);
                BaExamOptionExample optionExample = new BaExamOptionExample();
                optionExample.createCriteria().andQuestionIdEqualTo(examQuestion.getId());
                optionExample.setOrderByClause("findex asc");
                List<BaExamOption> examOptions = baExamOptionMapper.selectByExample(optionExample);
                examQuestionAO.setExamOptions(examOptions);
                examQuestionAOs.add(examQuestionAO);
            }
        }
        examSubjectAO.setExamQuestionAOs(examQuestionAOs);
        return examSubjectAO;
    }

    /**
     * trueAnswer values are each followed by "/%", so {"1","3"} becomes "1/%3/%", the form
     * saveExam splits back into {"1","3"}; an empty array stores "". Saving also resets the right
     * count to 0, so any earlier grading tally for the question is cleared.
     */
    public BaExamQuestion saveQuestion(BaExamQuestion examQuestion, String[] content, String[] trueAnswer) {
        String questionId = examQuestion.getId();
        String answer = "";
        if (trueAnswer.length > 0) {
            for (String str : trueAnswer) {
                answer = answer + str + "/%";
            }
        }
        examQuestion.setAnswer(answer);
        examQuestion.setRightNum(0);
        // With an id, the question is updated and all its options deleted, so the loop below
        // rebuilds them in full. Without an id, a new UUID is assigned and the question inserted.
        if (StringUtils.isNotBlank(questionId)) {
            baExamQuestionMapper.updateByPrimaryKeySelective(examQuestion);
            BaExamOptionExample example = new BaExamOptionExample();
            example.createCriteria().andQuestionIdEqualTo(questionId);
            baExamOptionMapper.deleteByExample(example);
        } else {
            questionId = AppUtil.getUUID();
            examQuestion.setId(questionId);
            baExamQuestionMapper.insertSelective(examQuestion);
        }
        // One option object is reused: each pass gives it a new id, a 1-based index ("1", "2",
        // ...) and the next content before inserting.
        BaExamOption examOption = new BaExamOption();
        examOption.setQuestionId(questionId);
        for (int i = 0; i < content.length; i++) {
            examOption.setId(AppUtil.getUUID());
            examOption.setIndex(String.valueOf(i + 1));
            examOption.setContent(content[i]);
            baExamOptionMapper.insert(examOption);
        }

        return examQuestion;
    }

    /**
     * A blank id deletes nothing, yet the same "delete ok" text is returned.
     */
    public String deleteQuestion(String id) {
        if (StringUtils.isNotBlank(id)) {
            baExamQuestionMapper.deleteByPrimaryKey(id);

            BaExamOptionExample example = new BaExamOptionExample();
            example.createCriteria().andQuestionIdEqualTo(id);
            baExamOptionMapper.deleteByExample(example);
        }
        return "delete ok";
    }

    /**
     * Only the non-null fields of examQuestion are written, so the caller sends the id and the new
     * index to reorder a question.
     */
    public String setIndex(BaExamQuestion examQuestion) {
        baExamQuestionMapper.updateByPrimaryKeySelective(examQuestion);
        return "setIndex ok";
    }

    public List<BaExamSubject> getExamList() {
        BaExamSubjectExample example = new BaExamSubjectExample();
        // A subject is listed when the current time lies within its start and end dates, both ends
        // inclusive; status is not checked.
        example.createCriteria().andStartDateLessThanOrEqualTo(new Date()).andEndDateGreaterThanOrEqualTo(new Date());
        return baExamSubjectMapper.selectByExample(example);
    }

    public BaExamSubject getExamById(String id) {
        return baExamSubjectMapper.selectByPrimaryKey(id);
    }

    /**
     * questionIds and options are parallel arrays of the same length; a multiple-choice question
     * may appear several times, once per chosen option. Each entry is stored as a detail row and
     * marked 1 when it equals any stored correct answer. A question adds 1 to the total, not its
     * score, at most once per submission.
     */
    public String saveExam(String[] questionIds, String[] options, String subjectId, String useTime) {
        BaExamResultRecord examResultRecord = (BaExamResultRecord)session.getAttribute("examResultRecord");
        String examResultRecordId = AppUtil.getUUID();
        examResultRecord.setId(examResultRecordId);
        examResultRecord.setSubjectId(subjectId);
        examResultRecord.setAnswerDate(new Date());
        // useTime is in seconds, written as mm:ss with zero padding; 125 gives minute 2 and second
        // 5, so "02:05".
        int minute = Integer.parseInt(useTime) / 60;
        int second = Integer.parseInt(useTime) % 60;
        examResultRecord.setUseTime((minute < 10 ? ("0" + minute) : minute) + ":" + (second < 10 ? ("0" + second) : second));
        int totalScore = 0;
        // One detail object is reused for every entry, and the result id set here stays the same
        // throughout.
        BaExamResultDetail examResultDetail = new BaExamResultDetail();
        examResultDetail.setResultId(examResultRecordId);
        for (int i = 0;i < questionIds.length; i++) {
            BaExamQuestion examQuestion = baExamQuestionMapper.selectByPrimaryKey(questionIds[i]);
            String  trueAnswer = examQuestion.getAnswer();
            // split drops the trailing empty piece left by saveQuestion's "/%", so "1/%3/%" gives
            // {"1","3"}.
            String[] trueAnswers = trueAnswer.split("/%");
            String userAnswer = options[i];
            examResultDetail.setId(AppUtil.getUUID());
            examResultDetail.setQuestionId(questionIds[i]);
            examResultDetail.setAnswerRecord(userAnswer);
            examResultDetail.setScoreDetail(0);
            for (String str : trueAnswers) {
                if (str.equals(userAnswer)) {
                    examResultDetail.setScoreDetail(1);
                }
            }
            // The row is inserted before the count below, so this entry's own match is included in
            // that count.
            baExamResultDetailMapper.insertSelective(examResultDetail);
            BaExamResultDetailExample examResultDetailExample = new BaExamResultDetailExample();
            examResultDetailExample.createCriteria().andResultIdEqualTo(examResultRecordId).andQuestionIdEqualTo(questionIds[i]).andScoreDetailEqualTo(1);
            // The question is read again here so that its right count reflects increments written
            // by earlier entries for the same question in this loop.
            BaExamQuestion question = baExamQuestionMapper.selectByPrimaryKey(questionIds[i]);
            int rightNum = question.getRightNum();
            // A question is scored once, at its last entry. Type "multi" is right only when the
            // options chosen for it are exactly the correct answers. Every other type counts as
            // right once any matching row exists.
            boolean lastEntry = Arrays.asList(questionIds).lastIndexOf(questionIds[i]) == i;
            Set<String> chosen = new HashSet<>();
            for (int j = 0; j < questionIds.length; j++) {
                if (questionIds[j].equals(questionIds[i])) {
                    chosen.add(options[j]);
                }
            }
            if (examQuestion.getQuestionType().equals("multi")) {
                // For type "multi", answering q2 with "1" alone gives {"1"}, which does not equal
                // {"1","3"}, so no point is given.
                if (lastEntry && chosen.equals(new HashSet<>(Arrays.asList(trueAnswers)))) {
                    totalScore++;
                    rightNum++;
                }
            } else {
                // For any other type, one detail row marked 1 for this record and question is
                // enough.
                if (lastEntry && baExamResultDetailMapper.countByExample(examResultDetailExample) > 0) {
                    totalScore++;
                    rightNum++;
                }
            }
            // The right count is written back on every entry, even when it did not change.
            question.setRightNum(rightNum);
            baExamQuestionMapper.updateByPrimaryKeySelective(question);
        }
        // The record is inserted only after all answers are graded, so its total is final when it
        // is stored.
        examResultRecord.setTotalScore(totalScore);
        baExamResultRecordMapper.insertSelective(examResultRecord);
        return "提交成功！";
    }

    public BaExamResultRecord getResult(String resultRecordId) {
        return baExamResultRecordMapper.selectByPrimaryKey(resultRecordId);
    }

    /**
     * The average is the mean total score of the subject's records, formatted to two decimals:
     * totals 3 and 4 give "3.50". With no records it stays 0 and shows "0.00", and participants is
     * 0.
     */
    public Map<String, Object> analysisExam(String id) {
        Map<String, Object> result = new HashMap<>();
        BaExamSubject examSubject = baExamSubjectMapper.selectByPrimaryKey(id);
        result.put("examSubject", examSubject);
        BaExamResultRecordExample examResultRecordExample = new BaExamResultRecordExample();
        examResultRecordExample.createCriteria().andSubjectIdEqualTo(id);
        List<BaExamResultRecord> BaExamResultRecordList = baExamResultRecordMapper.selectByExample(examResultRecordExample);
        double average = 0;
        DecimalFormat df = new DecimalFormat("######0.00");
        if (!CollectionUtils.isEmpty(BaExamResultRecordList)) {
            for (BaExamResultRecord examResultRecord : BaExamResultRecordList) {
                average += examResultRecord.getTotalScore();
            }
            average = average / BaExamResultRecordList.size();
        }
        result.put("participants", BaExamResultRecordList.size());
        result.put("average", df.format(average));
        BaExamQuestionExample examQuestionExample = new BaExamQuestionExample();
        examQuestionExample.createCriteria().andSubjectIdEqualTo(id);
        // Questions are returned with the most often answered correctly first, by the right counts
        // saveExam maintains.
        examQuestionExample.setOrderByClause("fright_num desc");
        List<BaExamQuestion> BaExamQuestionList = baExamQuestionMapper.selectByExample(examQuestionExample);
        result.put("BaExamQuestionList", BaExamQuestionList);
        return result;
    }

    /**
     * Removes a subject and everything under it, children before parents. The question ids are
     * gathered before the questions are deleted, because they are needed to find the option rows.
     * Result record ids are likewise gathered to delete their detail rows before the records
     * themselves. The subject row goes last.
     */
    public String delete(String id) {
        BaExamQuestionExample baExamQuestionExample = new BaExamQuestionExample();
        baExamQuestionExample.createCriteria().andSubjectIdEqualTo(id);
        List<BaExamQuestion> BaExamQuestionList = baExamQuestionMapper.selectByExample(baExamQuestionExample);
        // The id-list deletes are skipped when nothing was found, so an empty list never reaches
        // the In criteria.
        if (!CollectionUtils.isEmpty(BaExamQuestionList)) {
            List<String> questionId = new ArrayList<>();
            for (BaExamQuestion examQuestion : BaExamQuestionList) {
                questionId.add(examQuestion.getId());
            }
            BaExamOptionExample baExamOptionExample = new BaExamOptionExample();
            baExamOptionExample.createCriteria().andQuestionIdIn(questionId);
            baExamOptionMapper.deleteByExample(baExamOptionExample);
        }
        baExamQuestionMapper.deleteByExample(baExamQuestionExample);

        BaExamResultRecordExample baExamResultRecordExample = new BaExamResultRecordExample();
        baExamResultRecordExample.createCriteria().andSubjectIdEqualTo(id);
        List<BaExamResultRecord> BaExamResultRecordList = baExamResultRecordMapper.selectByExample(baExamResultRecordExample);
        if (!CollectionUtils.isEmpty(BaExamResultRecordList)) {
            List<String> resultRecordId = new ArrayList<>();
            for (BaExamResultRecord examResultRecord : BaExamResultRecordList) {
                resultRecordId.add(examResultRecord.getId());
            }
            BaExamResultDetailExample baExamResultDetailExample = new BaExamResultDetailExample();
            baExamResultDetailExample.createCriteria().andResultIdIn(resultRecordId);
            baExamResultDetailMapper.deleteByExample(baExamResultDetailExample);
        }
        baExamResultRecordMapper.deleteByExample(baExamResultRecordExample);

        baExamSubjectMapper.deleteByPrimaryKey(id);
        return "ok";
    }
}
