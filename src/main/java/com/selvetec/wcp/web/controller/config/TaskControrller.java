/*
 * Serves the scheduled-task pages and JSON endpoints: listing, editing, saving and deleting task
 * records, and viewing run logs. A save or delete first changes the stored Task rows through
 * TaskService, then keeps the Quartz scheduler in step through QuartzJobManager by adding,
 * stopping or re-adding the matching job. For repeating tasks, saveTask first builds a six-field
 * cron string (second, minute, hour, day of month, month, day of week) from the form fields with
 * getExecuteRepeatedCronStr and stores it on the task. The log pages read TaskLog rows through
 * TaskLogService, and the emergency endpoints stop or restart the whole scheduler.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.DateUtils;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.Task;
import com.selvetec.wcp.data.entity.config.TaskLog;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.scheduler.JobService;
import com.selvetec.wcp.engine.scheduler.QuartzJobManager;
import com.selvetec.wcp.service.config.TaskLogService;
import com.selvetec.wcp.service.config.TaskService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.NoTransactionException;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p/>
 * 任务调度配置管理<br/>
 *
 */
@Controller
@RequestMapping("/config/task")
public class TaskControrller {

    @Autowired
    private TaskService       taskService;// 任务调度配置管理接口
    /**
     * Used only by startTask, which reloads jobs through it before the scheduler is started again.
     */
    @Autowired
    private JobService        jobService;
    @Autowired
    private TaskLogService    taskLogService;// 任务调度日志管理接口
    @Resource
    private QuartzJobManager  quartzJobManager; // 任务工厂类
    private static final Logger logger = LoggerFactory.getLogger(TaskControrller.class);

    /**
     * 任务调度主页
     * 
     * @return
     * @throws Exception
     */
    @RequestMapping(value = { "", "index" })
    @RequiresPermissions("SYS_CONFIG.SCHEDULE_TASK.TASK")
    public ModelAndView index() throws Exception {
        ModelAndView mav = new ModelAndView("config/task/taskList");
        return mav;
    }

    /**
     * 任务调度配置分页查询
     * @param pageInput
     * @return
     * @throws Exception
     */
    @RequestMapping("/getTaskPageList")
    @ResponseBody
    @RequiresUser
    public Object getTaskPageList(PagedSortedAndFilteredInputDto pageInput)
            throws Exception {
        // Page number and page size come straight from the grid request; the result is wrapped as
        // total plus rows for the EasyUI table.
        Page<Task> page = new Page<Task>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Task> queryWrapper = new QueryWrapper<Task>();
        String searchText = pageInput.getSearchText();
        // An empty search text adds no filter, so every task is listed; otherwise task_name is
        // matched with a LIKE on the text.
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("task_name", searchText);
        }
        // Newest tasks come first.
        queryWrapper.orderByDesc("create_time");
        IPage<Task> taskIPage = this.taskService.page(page, queryWrapper);
        DataTableVO<Task> dataTable = new DataTableVO<Task>();
        dataTable.setTotal(taskIPage.getTotal());
        dataTable.setRows(taskIPage.getRecords());
        return dataTable;
    }

    @RequestMapping("/editTask")
    @RequiresPermissions("SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.SAVE")
    public ModelAndView editTask(Long taskId) throws Exception {
        ModelAndView mav = new ModelAndView("config/task/editTask");
        Task task = null;
        // A null, zero or negative id opens a blank form instead of loading a record.
        if (taskId != null && taskId > 0) {
            task = taskService.getById(taskId);
        } else {
            task = new Task();
            // A new form starts as a one-time task ("0", not the repeating "1" that saveTask turns
            // into a cron string) and as active ("1", which saveTask schedules on save).
            task.setExecutionFrequency("0");
            task.setTaskState("1");
        }
        mav.addObject("task", task);
        return mav;
    }

    @RequestMapping(value = "/saveTask", produces = "application/json; charset=utf-8", method = { RequestMethod.POST })
    @ResponseBody
    @ConfigLog(moduleName = "任务调度配置管理", operateType = OperateType.修改, action = "修改任务调度配置信息")
    @RequiresPermissions("SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.SAVE")
    public Object saveTask(@RequestBody Task task) throws Exception {

        // 重复执行创建cron表达式
        if ("1".equals(task.getExecutionFrequency())) {
            // The cron string overwrites whatever cronExpression the client sent; one-time tasks
            // keep the posted value unchanged.
            String cron = getExecuteRepeatedCronStr(task);
            task.setCronExpression(cron);
        }
        // 获取当前登录用户的信息
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The creator is taken from the Shiro session attribute "user", not from the request body,
        // so a new task records whoever is logged in.
        User user = (User) session.getAttribute("user");

        // 更新或新增时间
        String state = "";
        // A missing taskId marks a new record; the state string set here then decides below which
        // scheduler calls follow the database write.
        if (task.getTaskId() == null) {
            state = "save";
            task.setCreateUserId(user.getUserId());
            task.setCreateUserName(user.getTrueName());

            task.setCreateTime(new Date());
        } else {
            state = "update";
            task.setModifyTime(new Date());
        }
        try {
            // The database write happens before any scheduler call, so the job is built from the
            // task as it was just stored, including the cron string and, for new rows, the id that
            // saveOrUpdate assigns.
            boolean ret = taskService.saveOrUpdate(task);
            if (ret) {
                if ("save".equals(state) && "1".equals(task.getTaskState())) {
                    quartzJobManager.addJob(task);
                } else if ("update".equals(state) && "1".equals(task.getTaskState())) {
                    // An updated active task has its old job stopped before the new one is added,
                    // so the changed cron or settings replace the old job rather than sit beside
                    // it.
                    quartzJobManager.stopJob(task.getTaskId(), task.getTaskName());
                    quartzJobManager.addJob(task);
                } else if ("0".equals(task.getTaskState())) {
                    // Task state "0" stops the job for both new and updated tasks; any state other
                    // than "0" or "1" leaves the scheduler untouched.
                    quartzJobManager.stopJob(task.getTaskId(), task.getTaskName());
                }
                return new AjaxResponse(task);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            // 记录异常
            logger.error(e.getMessage(), e);
            try {
                // Marks the surrounding transaction, if there is one, for rollback so that a
                // scheduler failure can undo the saved row; the exception is caught so a call with
                // no active transaction still returns an error response.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            } catch (NoTransactionException ignored) {
                // 当前无事务
            }
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    @RequestMapping(value = "/deleteTask", produces = "application/json; charset=utf-8", method = { RequestMethod.POST })
    @ResponseBody
    @ConfigLog(moduleName = "计划任务配置管理", operateType = OperateType.删除, action = "删除计划任务配置信息")
    @RequiresPermissions("SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.DELETE")
    public Object deleteTask(@RequestBody ArrayList<Long> idList) {
        try {
            QueryWrapper<Task> query = new QueryWrapper<Task>();
            // The tasks are read before removal because stopJob needs each task's id and name,
            // which can no longer be loaded once the rows are gone.
            query.in("task_id", idList.toArray());
            List<Task> list = taskService.list(query);
            boolean ret = taskService.removeByIds(idList);
            // Jobs are stopped for every task found, whether or not removeByIds reports success.
            for (Task task : list) {
                quartzJobManager.stopJob(task.getTaskId(), task.getTaskName());
            }
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 前端选择以后传过来，重复执行配置信息字符串转换为定时执行的值
     * 
     * @param task
     * @return
     */
    public String getExecuteRepeatedCronStr(Task task) {
        // Builds a Quartz cron string from the repeat settings in two steps: the start date and
        // execution type fill day, month and week, then the daily frequency fills hour, minute and
        // second. Any field left empty gets a default at the end.
        String cronStr = "";// 组合的cron表达式
        // 秒
        String cronSecond = "";
        // 分钟
        String cronMinute = "";
        // 小时
        String cronHour = "";
        // 一个月的第几天
        String cronDay = "";
        // 一年的第几个月
        String cronMonth = "";
        // 一星期的第几天
        String cronWeek = "";
        // 如果任务不是一次性执行转换cron表达式
        // 开始日期有值的时候，生成cron表达式的前6项信息
        if (!StringUtils.isEmpty ( task.getStartDate () )) {
            // 当执行类型为天执行一次时候
            if ( "0".equals ( task.getExecutionType () ) ) {
                cronWeek = " ?";// 一星期第几天
                cronMonth = " *";// 一年的第几个月
                cronDay = " */" + task.getDay ();// 一个月的第几天
                // 当执行类型为周执行一次时候
            } else if ( "1".equals ( task.getExecutionType () ) ) {
                // Weekly: the selected weekday items with a step of week × 7 in the day-of-week
                // field, e.g. weekItems "2" and week 1 give " 2/7"; day of month must then be "?".
                cronWeek = " " + task.getWeekItems () + "/"
                        + ( task.getWeek ().intValue () * 7 );
                cronMonth = " *";
                cronDay = " ?";
                // 当执行类型为月执行一次时候
            } else if ( "2".equals ( task.getExecutionType () ) ) {
                cronWeek = " ?";
                cronMonth = " */" + task.getMonth ();
                // 起始日 结束日有值
                if (!StringUtils.isEmpty ( task.getStartDay () ) && !StringUtils.isEmpty ( task.getEndDay () )) {
                    cronDay = " " + task.getStartDay () + "-" + task.getEndDay ();
                }
            }
        }
        // 当一天内执行频率为一次时，cron表达式的值
        if ( "0".equals ( task.getDayFrequencyType () ) ) {// 这里我们拆分前台的时间：11:30:10
            String[] dayTimeArry = null;
            if (!StringUtils.isEmpty (task.getDayTime())) {
                // The time is expected as three colon-separated parts such as "08:05:00"; each
                // part loses one leading zero, so hour "08" becomes " 8", minute "05" becomes " 5"
                // and second "00" becomes "0".
                dayTimeArry = task.getDayTime().split(":");
                String hour = dayTimeArry[0].substring(0, 1);
                String minute = dayTimeArry[1].substring(0, 1);
                String second = dayTimeArry[2].substring(0, 1);
                
                // 拆分的时候hour小时拆分出来是01,需要去掉0，minute分钟也是期望去掉0 ,second秒也是去掉0
                if("0".equals(hour)){
                  cronHour = " " + dayTimeArry[0].substring(1);
                }else{
                  cronHour = " " + dayTimeArry[0];
                }
                if("0".equals(minute)){
                  cronMinute = " " + dayTimeArry[1].substring(1);
                }else{
                  cronMinute = " " + dayTimeArry[1];
                }
                if("0".equals(second)){
                  // The seconds field is first in the expression, so this branch adds no leading
                  // space, unlike the hour and minute branches.
                  cronSecond = dayTimeArry[2].substring(1);
                }else{
                  cronSecond = " " + dayTimeArry[2];
                }
                
            }
            
        }else{
            // 每天 一天内执行频率为一天多次
            if (!StringUtils.isEmpty (task.getStartDayTime()) && !StringUtils.isEmpty (task.getEndDayTime())) {
                // 每隔多少小时执行一次
                if ( "2".equals(task.getIntervalType()) ){
                    // Every N hours within a window, e.g. start 8, end 18 and interval 2 give hour
                    // " 8-18/2", firing at minute 0, second 0.
                    cronHour = " " + task.getStartDayTime () + "-" + task.getEndDayTime () + "/" + task.getDayTimeInterval ();
                    cronMinute = " 0";
                    cronSecond = "0";
                }else if("1".equals(task.getIntervalType())){//每隔多少分钟
                    cronHour = " " + task.getStartDayTime () + "-" + task.getEndDayTime ();
                    cronMinute = " */" + task.getDayTimeInterval();
                    cronSecond = "0";
                }else if("0".equals(task.getIntervalType())){//间隔多少秒
                    cronHour = " " + task.getStartDayTime () + "-" + task.getEndDayTime ();
                    cronMinute = " *";
                    cronSecond ="*/" + task.getDayTimeInterval();
                }
                
            }
          
        }
        // Fields that no branch set keep their initial empty string and are given defaults here:
        // week "?", month and day 1, hour, minute and second 0.
        cronWeek = (cronWeek == "") ? " ?" : cronWeek;
        cronMonth = (cronMonth == "") ? " 1" : cronMonth;
        cronDay = (cronDay == "") ? " 1" : cronDay;
        cronHour = (cronHour == "") ? " 0" : cronHour;
        cronMinute = (cronMinute == "") ? " 0" : cronMinute;
        cronSecond = (cronSecond == "") ? "0" : cronSecond;

        cronStr = cronSecond + cronMinute + cronHour + cronDay + cronMonth + cronWeek;
        return cronStr;
    }

    /**
     * 任务调度日志主页
     * 
     * @return
     */
    @RequestMapping(value = { "/taskLog" })
    @RequiresPermissions("SYS_CONFIG.SCHEDULE_TASK.SCHEDULE")
    public ModelAndView taskLog() {
        ModelAndView mav = new ModelAndView("config/task/taskLogList");
        // 重复执行的定时任务
        QueryWrapper<Task> queryWrapper = new QueryWrapper<Task>();
        // Counts active repeating tasks; the next query adds active one-time tasks whose run time
        // is still in the future, and the page shows their sum as the expected job count.
        queryWrapper.eq("task_state", 1);
        queryWrapper.eq("execution_frequency", 1);
        int taskLogCount = taskService.count(queryWrapper);
        // 一次性执行任务 且执行事件未过的定时任务
        QueryWrapper<Task> oneQuery = new QueryWrapper<Task>();
        oneQuery.eq("task_state", 1);
        oneQuery.eq("execution_frequency", 0);
        oneQuery.gt("date_for_once", new Date());
        int oneLogCount = taskService.count(oneQuery);
        // If the scheduler count fails, both startCount and the repeating-task count are set to 0
        // so the page still renders; the one-time count is kept.
        int startCount = 0;
        try {
        	// 正在执行的定时任务
        	startCount = quartzJobManager.schedulerCount();
        }catch (Exception e) {
        	startCount = 0;
        	taskLogCount = 0;
        	logger.error(e.getMessage (),e );
		}
        mav.addObject("taskLogCount", taskLogCount + oneLogCount);
        mav.addObject("startCount", startCount);
        return mav;
    }

    /**
     * 任务调度日志分页查询
     * 
     * @param pageInput
     * @return
     * @throws Exception
     */
    @RequestMapping("/getTaskLogPageList")
    @ResponseBody
    @RequiresUser
    public Object getTaskLogPageList(PagedSortedAndFilteredInputDto pageInput)
            throws Exception {
        Page<TaskLog> page = new Page<TaskLog>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<TaskLog> queryWrapper = new QueryWrapper<TaskLog>();
        // This list shows only log rows whose task_id is 0; per-task logs are listed by
        // getTaskIdLogPageList.
        queryWrapper.eq("task_id", 0L);
        queryWrapper.orderByDesc("operate_time");
        IPage<TaskLog> taskLogIPage = this.taskLogService.page(page, queryWrapper);
        DataTableVO<TaskLog> dataTable = new DataTableVO<TaskLog>();
        dataTable.setTotal(taskLogIPage.getTotal());
        dataTable.setRows(taskLogIPage.getRecords());
        return dataTable;
    }
    
 // 查看异常日志
    @RequestMapping("/showTaskLog")
    @RequiresUser
    public ModelAndView showTaskLog(
    		Long taskLogId) throws Exception {
        ModelAndView mav = new ModelAndView("config/task/showTaskLog");
        // The operate time is formatted here and passed as a separate dateTime value beside the
        // log record.
        TaskLog taskLog = taskLogService.getById(taskLogId);
        String dateTime = DateUtils.getString ( taskLog.getOperateTime () );
        mav.addObject("taskLog", taskLog);
        mav.addObject("dateTime", dateTime);
        return mav;
    }
    
    // 紧急停用全部任务
    @RequestMapping("/shutdownTask")
    @ResponseBody
    @RequiresPermissions("SYS_CONFIG.SCHEDULE_TASK.SCHEDULE")
    public Object shutdownTask() {
        try {
        	// Returns a plain text message rather than an AjaxResponse; failures are logged and
        	// reported only as the failure text.
        	quartzJobManager.shutdownJobs();
        	return "关闭成功";
        }catch (Exception e) {
        	logger.error(e.getMessage (),e );
        	return "关闭失败";
		}
        
    }
    
    // 重新开启任务调度
    @RequestMapping("/startTask")
    @ResponseBody
    @RequiresPermissions("SYS_CONFIG.SCHEDULE_TASK.SCHEDULE")
    public Object startTask() {
        try {
        	// Jobs are loaded through JobService before the scheduler is started, so the restart
        	// runs with the jobs loaded just now.
        	jobService.loadJob();
        	quartzJobManager.startJobs();
        	return "开启成功";
        }catch (Exception e) {
        	logger.error(e.getMessage (),e );
        	return "开启失败";
		}
        
    }
    
    @RequestMapping("/showTaskIdLog")
    @RequiresUser
    public ModelAndView showTaskIdLog(Long taskId) throws Exception {
        // Only passes the task id to the view; the grid on that page then calls
        // getTaskIdLogPageList with it.
        ModelAndView mav = new ModelAndView("config/task/taskiIdLogList");
        mav.addObject("taskId",taskId);
        return mav;
    }
    
    @RequestMapping("/getTaskIdLogPageList")
    @ResponseBody
    @RequiresUser
    public Object getTaskIdLogPageList(PagedSortedAndFilteredInputDto pageInput,Long taskId)
            throws Exception {
        Page<TaskLog> page = new Page<TaskLog>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<TaskLog> queryWrapper = new QueryWrapper<TaskLog>();
        // Lists the logs of one task, newest first, in the same total-and-rows shape as the other
        // grids.
        queryWrapper.eq("task_id", taskId);
        queryWrapper.orderByDesc("operate_time");
        IPage<TaskLog> taskLogIPage = this.taskLogService.page(page, queryWrapper);
        DataTableVO<TaskLog> dataTable = new DataTableVO<TaskLog>();
        dataTable.setTotal(taskLogIPage.getTotal());
        dataTable.setRows(taskLogIPage.getRecords());
        return dataTable;
    }

}
