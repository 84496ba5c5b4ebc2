/*
 * Exercises the task-scheduling endpoints against the live Quartz Scheduler and the cnf_task and
 * cnf_task_log tables. Each test saves a task under a unique name through saveTask. It then checks
 * the cron stored in the database, the trigger and job registered in Quartz, and the log message
 * for each action. Jobs are keyed with the task id as both name and group, while triggers use the
 * task id with the task name as group. The teardown finds tasks by the unique name, deletes their
 * jobs, and removes their log and task rows.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

/** A task saved on its page is scheduled in Quartz by its cron, runs its class, and its log is written. */
public class TaskControrllerTest extends ContextTestBase {

    /**
     * Package that className is resolved under, as the failure message for NoSuchTask shows with
     * ASSEMBLY + ".NoSuchTask".
     */
    private static final String ASSEMBLY = "com.selvetec.wcp.engine.scheduler";

    @Autowired
    private Scheduler scheduler;

    private Cookie[] c;
    /**
     * Unique task name per test; the teardown selects the rows and jobs to remove by it.
     */
    private String name;

    @Before
    public void logIn() throws Exception {
        c = loginAdmin();
        name = "任务" + System.nanoTime();
    }

    @After
    public void cleanUp() throws Exception {
        // Each job is deleted under the same id for name and group as the tests use; Quartz's
        // deleteJob returns false for a job already gone, such as one removed by deleteTask.
        for (Long id : jdbcTemplate.queryForList("select task_id from cnf_task where task_name = ?", Long.class, name)) {
            scheduler.deleteJob(new JobKey(id.toString(), id.toString()));
        }
        // Log rows and task rows are both matched by the unique name.
        jdbcTemplate.update("delete from cnf_task_log where task_name = ?", name);
        jdbcTemplate.update("delete from cnf_task where task_name = ?", name);
    }

    /**
     * Posts the common fields (name, enabled state "1", assembly) followed by the caller's JSON
     * members. It asserts success and returns the new taskId as a string. fields must be
     * comma-separated JSON members with no leading or trailing comma.
     */
    private String saveTask(String fields) throws Exception {
        JSONObject saved = postJson(c, "/config/task/saveTask", "{\"taskName\":\"" + name + "\",\"taskState\":\"1\",\"taskAssembly\":\""
                + ASSEMBLY + "\"," + fields + "}");
        assertEquals(saved.toJSONString(), Boolean.TRUE, saved.getBoolean("success"));
        return saved.getJSONObject("result").getString("taskId");
    }

    /**
     * Messages logged for one task under one action. Tests compare the list's toString, so "[成功]"
     * means exactly one such row with that message.
     */
    private List<String> log(String taskId, String action) {
        return jdbcTemplate.queryForList("select message from cnf_task_log where task_id = ? and action = ?", String.class,
                Long.valueOf(taskId), action);
    }

    /**
     * Loading at startup writes a log row with task_id 0. Its latest operate_time must be no
     * earlier than 1000 ms before the parent context's startup date.
     */
    @Test
    public void theEnabledTasksAreLoadedWhenTheProgramStarts() {
        Date loaded = jdbcTemplate.queryForObject("select max(operate_time) from cnf_task_log where task_id = 0 and action = '加载时任务添加'",
                Date.class);
        assertTrue(loaded != null && loaded.getTime() >= wac.getParent().getStartupDate() - 1000);
    }

    @Test
    public void aRepeatedTaskIsScheduledByItsCronAndRunsItsClass() throws Exception {
        mvc.perform(get("/config/task").cookie(c)).andExpect(view().name("config/task/taskList"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // every day, every 10 seconds from 0 to 23 o'clock
        String taskId = saveTask("\"className\":\"SampleTask\",\"executionFrequency\":\"1\",\"startDate\":\"" + today + "\","
                + "\"executionType\":\"0\",\"day\":\"1\",\"dayFrequencyType\":\"1\",\"startDayTime\":\"0\",\"endDayTime\":\"23\","
                + "\"intervalType\":\"0\",\"dayTimeInterval\":\"10\"");

        assertEquals("*/10 * 0-23 */1 * ?", jdbcTemplate.queryForObject("select cron_expression from cnf_task where task_id = ?",
                String.class, Long.valueOf(taskId)));
        // The trigger is keyed by task id with the task name as group, unlike the job key used
        // below.
        CronTrigger trigger = (CronTrigger) scheduler.getTrigger(new TriggerKey(taskId, name));
        assertEquals("*/10 * 0-23 */1 * ?", trigger.getCronExpression());
        assertEquals("[成功]", log(taskId, "任务添加").toString());

        // a start already past waits a minute: fire the scheduled job now
        scheduler.triggerJob(new JobKey(taskId, taskId));
        // Polls at most 50 times at 100 ms, about five seconds, and stops as soon as a run log row
        // appears.
        for (int i = 0; i < 50 && log(taskId, "任务调度运行").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("[成功]", log(taskId, "任务调度运行").toString());

        mvc.perform(get("/config/task/showTaskIdLog").cookie(c).param("taskId", taskId)).andExpect(model().attribute("taskId", Long.valueOf(taskId)));
        // deleteTask takes a JSON array of ids; it must unschedule the job and write a stop log
        // with the same message.
        postJson(c, "/config/task/deleteTask", "[\"" + taskId + "\"]");
        assertFalse(scheduler.checkExists(new JobKey(taskId, taskId)));
        assertEquals("[成功]", log(taskId, "任务停止").toString());
    }

    /**
     * Without startDate, the same repeated settings must still schedule the job and log the add as
     * successful.
     */
    @Test
    public void aRepeatedTaskWithoutAStartDateIsScheduled() throws Exception {
        String taskId = saveTask("\"className\":\"SampleTask\",\"executionFrequency\":\"1\",\"executionType\":\"0\",\"day\":\"1\","
                + "\"dayFrequencyType\":\"1\",\"startDayTime\":\"0\",\"endDayTime\":\"23\",\"intervalType\":\"0\",\"dayTimeInterval\":\"10\"");
        assertEquals("[成功]", log(taskId, "任务添加").toString());
        assertTrue(scheduler.checkExists(new JobKey(taskId, taskId)));
    }

    /**
     * Re-saves the task as a one-time task (executionFrequency "0") with the given state.
     * Formatting to the second drops the milliseconds, so the due time lands up to 999 ms before
     * now plus inMillis. The response is not checked here.
     */
    private void updateOnce(String taskId, String state, long inMillis) throws Exception {
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + inMillis));
        postJson(c, "/config/task/saveTask", "{\"taskId\":\"" + taskId + "\",\"taskName\":\"" + name + "\",\"taskState\":\"" + state
                + "\",\"taskAssembly\":\"" + ASSEMBLY + "\",\"className\":\"SampleTask\",\"executionFrequency\":\"0\",\"dateForOnce\":\"" + at + "\"}");
    }

    /**
     * Saving state "0" must remove the job from Quartz. Saving state "1" with a time one second
     * ahead must schedule it again, and it must then run.
     */
    @Test
    public void aStoppedTaskLeavesTheSchedulerAndAOneTimeTaskRunsAtItsTime() throws Exception {
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600_000));
        String taskId = saveTask("\"className\":\"SampleTask\",\"executionFrequency\":\"0\",\"dateForOnce\":\"" + later + "\"");
        JobKey job = new JobKey(taskId, taskId);
        assertTrue(scheduler.checkExists(job));

        updateOnce(taskId, "0", 3600_000);
        assertFalse(scheduler.checkExists(job));

        // enabled again, in a second from now
        updateOnce(taskId, "1", 1000);
        // 60 polls of 100 ms, roughly six seconds, for a run due within one second.
        for (int i = 0; i < 60 && log(taskId, "任务调度运行").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("[成功]", log(taskId, "任务调度运行").toString());
    }

    /**
     * shutdownTask puts the scheduler in standby and removes the task's job. startTask restarts it
     * and reschedules the enabled tasks, so the one-time task saved an hour ahead is back.
     */
    @Test
    public void theSchedulerStopsAndStartsAgainWithTheEnabledTasks() throws Exception {
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600_000));
        String taskId = saveTask("\"className\":\"SampleTask\",\"executionFrequency\":\"0\",\"dateForOnce\":\"" + later + "\"");
        JobKey job = new JobKey(taskId, taskId);
        try {
            assertEquals("关闭成功", postFormText(c, "/config/task/shutdownTask"));
            assertTrue(scheduler.isInStandbyMode());
            assertFalse(scheduler.checkExists(job));

            // started again, the enabled tasks of cnf_task are scheduled anew
            assertEquals("开启成功", postFormText(c, "/config/task/startTask"));
            assertFalse(scheduler.isInStandbyMode());
            assertTrue(scheduler.checkExists(job));
        } finally {
            // A failed assertion can leave the autowired scheduler in standby; it is started again
            // so it is not left in standby.
            if (scheduler.isInStandbyMode()) {
                scheduler.start();
            }
        }
    }

    /**
     * A class that cannot be found under ASSEMBLY fails the add. The add log message starts with
     * 失败 and names the fully qualified class; the task log page must then render with its counts.
     */
    @Test
    public void aTaskWhoseClassIsMissingLogsTheFailure() throws Exception {
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600_000));
        String taskId = saveTask("\"className\":\"NoSuchTask\",\"executionFrequency\":\"0\",\"dateForOnce\":\"" + at + "\"");
        String message = log(taskId, "任务添加").get(0);
        assertTrue(message, message.startsWith("失败") && message.contains(ASSEMBLY + ".NoSuchTask"));

        mvc.perform(get("/config/task/taskLog").cookie(c)).andExpect(view().name("config/task/taskLogList"))
                .andExpect(model().attributeExists("startCount", "taskLogCount"));
    }
}
