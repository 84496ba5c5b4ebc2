/*
 * Loads every enabled task (task_state 1) from the task table into the Quartz scheduler through
 * QuartzJobManager.addJob, one-time tasks (execution_frequency 0) first and recurring ones (1)
 * after. A configured list of host addresses can restrict loading to named servers, and the whole
 * outcome is summed into one scheduler-wide log row.
 */
package com.selvetec.wcp.engine.scheduler;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Task;
import com.selvetec.wcp.service.config.TaskService;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
 * 加载定时任务，读取启用的定时任务信息并添加到调度器
 */
@Service
public class JobService {


    @Autowired
    private QuartzJobManager quartzJobManager;
    @Autowired
    private TaskService taskService;

    private static final Logger logger = LoggerFactory.getLogger(JobService.class);

    public void loadJob() throws Exception {

        //判断本机IP，指定服务器执行任务
        InetAddress address = InetAddress.getLocalHost();//获取的是本地的IP地址
        // Failure to resolve the local host happens outside the try below, so it propagates out of
        // loadJob.
        String ipAddress = address.getHostAddress();
        //仅当指定IP执行任务时，非指定IP地址不加载任务
        try {
            SystemConfig systemConfig = SystemConfig.getInstance();
            String runTaskIps = systemConfig.getRunTaskIps();
            // An empty setting, or any exception while reading it, lets every host load tasks.
            if (StringUtils.isNotEmpty(runTaskIps)) {
                if (!Arrays.asList(runTaskIps.split("[^\\w.:%]+")).contains(ipAddress)) {
                    return;
                }
            }
        } catch (Exception e) {

        }
        logger.info("调用定时任务Start");
        //加载循环任务
        QueryWrapper<Task> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("task_state", 1);
        queryWrapper.eq("execution_frequency", 1);
        List<Task> taskList = taskService.list(queryWrapper);
        //加载一次性任务
        QueryWrapper<Task> oneQuery = new QueryWrapper<>();
        oneQuery.eq("task_state", 1);
        oneQuery.eq("execution_frequency", 0);
        List<Task> oneTaskList = taskService.list(oneQuery);
        // Example: 2 one-time tasks and 3 recurring ones, with one add failing, give the log
        // message 成功数：4，失败数：1.
        int successCount = 0;
        int failCount = 0;
        //先添加一次性任务
        for (Task task : oneTaskList) {
            boolean ret = quartzJobManager.addJob(task);
            if (ret) {
                successCount = successCount + 1;
            } else {
                failCount = failCount + 1;
            }
        }
        for (Task task : taskList) {
            boolean ret = quartzJobManager.addJob(task);
            if (ret) {
                successCount = successCount + 1;
            } else {
                failCount = failCount + 1;
            }
        }
        quartzJobManager.insetLog(0L, "", "加载时任务添加", "添加"
            , "成功数：" + successCount + "，失败数：" + failCount);
        logger.info("调用定时任务End");

    }


}
