/*
 * Records circulation entries when the engine notifies this task listener. It reads the
 * department, leader and user id lists stored on the business row behind the process instance,
 * then saves one pending-read history task for each target it resolves. Services are pulled from
 * the Spring context by bean name on every notify call. The sender is the user kept in the current
 * Shiro session. Departments become group targets with assignee type 1, while leader and user ids
 * become person targets with type 0; all saving goes through the private helper, so every entry
 * shares the same owner, task name and unread state.
 */
package com.selvetec.wcp.delegate;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.Group;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.delegate.DelegateTask;
import com.selvetec.wcp.engine.flow.delegate.TaskListener;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.management.DeptService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.GroupService;
import com.selvetec.wcp.service.management.UserService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.springframework.jdbc.core.JdbcTemplate;

public class DistributeCompleteListener implements TaskListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        //获取到实现类的项目工程  获取SpringContextUtil 上下文对象获取bean实例
        JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContextUtil.getBean("jdbcTemplate");
        FlowHistoryTaskService flowHistoryTaskService = (FlowHistoryTaskService)SpringContextUtil.getBean("flowHistoryTaskServiceImpl");
        TableService tableService = (TableService)SpringContextUtil.getBean("tableServiceImpl");
        UserService userService = (UserService)SpringContextUtil.getBean("userServiceImpl");
        GroupService groupService = (GroupService)SpringContextUtil.getBean("groupServiceImpl");
        DeptService deptService = (DeptService)SpringContextUtil.getBean("deptServiceImpl");


        Subject currentUser = SecurityUtils.getSubject(); //获取当前用户
        Session session = currentUser.getSession(); // 获取用户当前session
        // The session user becomes the owner of every saved entry, so notify needs a logged-in
        // user whenever any target is resolved.
        User user = (User) session.getAttribute("user"); // 获取当前用户

        if(delegateTask != null){
            // The process instance supplies the business row id and, through its table id, the
            // table that holds the circulation columns.
            Long keyId = delegateTask.getProcessInstance().getKeyId();
            Long processInstanceId = delegateTask.getProcessInstance().getProcessInstanceId();
            Table table = tableService.getTableById(delegateTask.getProcessInstance().getTableId());
            String ssql = "select circulate_dept_ids,circulate_leader_ids,circulate_user_ids from " + table.getTableName() + " where id=" + keyId;
            // queryForMap expects exactly one row; a missing or duplicated id raises a Spring data
            // access exception before any entry is saved.
            Map<String, Object> map = jdbcTemplate.queryForMap(ssql);

            //----------------------------传阅部门处理--------------------------
            String circulateDeptIds = "";
            // A null column is treated as an empty list, which skips the department loop entirely.
            if(map.get("circulate_dept_ids") != null)
                circulateDeptIds = map.get("circulate_dept_ids").toString();
            if(!"".equals(circulateDeptIds)){
                String[] circulateDeptIdsArray = circulateDeptIds.split(",");
                for(String deptIdStr : circulateDeptIdsArray){
                    // Ids are parsed exactly as stored, so a token with a space or an empty token
                    // between two commas throws NumberFormatException and the remaining ids are
                    // not processed.
                    Long deptId = Long.parseLong(deptIdStr);
                    Dept dept = deptService.getById(deptId);
                    if(dept != null){
                        QueryWrapper<Group> query = new QueryWrapper<Group>();
                        // The underscore is escaped so it is matched literally; any group code
                        // containing _leader in this department matches.
                        query.eq("group_dept_id",deptId).apply("group_code like {0} escape '/'", "%/_leader%");//查询条件
                        List<Group> groupList = groupService.list(query);
                        // Only a department with exactly one matching leader group gets an entry;
                        // zero or several matches skip that department silently. The group id is
                        // the assignee and the department name is shown for it.
                        if(groupList.size() == 1){
                            Long targetId = groupList.get(0).getGroupId();
                            String targetName = dept.getDeptName();
                            addReadGroupOrUser(flowHistoryTaskService, processInstanceId, user, targetId, targetName, 1);
                        }
                    }
                }
            }

            //----------------------------传阅人处理--------------------------
            String circulateLeaderIds = "";
            if(map.get("circulate_leader_ids") != null)
                circulateLeaderIds = map.get("circulate_leader_ids").toString();

            String circulateUserIds = "";
            if(map.get("circulate_user_ids") != null)
                circulateUserIds = map.get("circulate_user_ids").toString();

            // Leader ids come first, then user ids: leaders 5,6 and users 7 give 5,6,7, while no
            // leaders and users 7 give 7. An id present in both lists is kept twice and so is
            // recorded twice.
            String bothUserIds = "";
            if(!"".equals(circulateLeaderIds))
                bothUserIds = circulateLeaderIds;
            if(!"".equals(bothUserIds) && !"".equals(circulateUserIds))
                bothUserIds += "," + circulateUserIds;

            // Covers the case of no leader ids, where the append above was skipped.
            if("".equals(bothUserIds) && !"".equals(circulateUserIds))
                bothUserIds = circulateUserIds;

            if(!"".equals(bothUserIds)){
                String[] bothArray = bothUserIds.split(",");

                for(String userIdStr : bothArray){
                    Long targetId = Long.parseLong(userIdStr);
                    User targetUser = userService.getUserById(targetId);
                    // Ids with no matching user are skipped; found users are recorded under their
                    // real name with assignee type 0.
                    if(targetUser != null){
                        addReadGroupOrUser(flowHistoryTaskService, processInstanceId, user, targetId, targetUser.getTrueName(), 0);
                    }
                }
            }
        }
    }

    /**
     * Builds one unread circulation record from the session user to a single target and saves it.
     * The type argument separates person targets (0) from department groups (1), and the caller
     * passes the matching target id and display name.
     */
    private void addReadGroupOrUser(FlowHistoryTaskService flowHistoryTaskService, Long processInstanceId, User user,
                                    Long targetId, String targetName, Integer type) {
        FlowHistoryTask flowHistoryTask = new FlowHistoryTask();
        flowHistoryTask.setProcessInstanceId(processInstanceId);
        flowHistoryTask.setHistoryTaskId(IdGenerater.getId());
        flowHistoryTask.setCirculate(true);
        flowHistoryTask.setOwnerUserId(user.getUserId());
        flowHistoryTask.setOwnerUserName(user.getTrueName());
        flowHistoryTask.setTaskName("传阅");
        flowHistoryTask.setRecordType("待阅任务");
        flowHistoryTask.setAssigneeType(type);//0，人，1，部门
        // Circulation state 0 with an empty comment marks the entry as not yet read, in line with
        // the pending-read record type set above.
        flowHistoryTask.setCirculateState(0);
        flowHistoryTask.setApprovalComment("");
        flowHistoryTask.setStartTime(new Date());
        flowHistoryTask.setAssigneeUserId(targetId);
        flowHistoryTask.setAssigneeUserName(targetName);

        flowHistoryTaskService.saveOrUpdate(flowHistoryTask);
    }
}
