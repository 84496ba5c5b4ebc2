/*
 * Turns one node description, given as a map with keys such as id, text and content, into a
 * UserTask, copies its optional settings into the task, gives it a run-time behavior and registers
 * it on the given process. Each settings group inside content is read only when its key is present
 * and its value is non-null, so a sparse node still converts. The plain UserTaskActivityBehavior
 * is always set first, and nodeType 2 or 3 then wraps it in a parallel or sequential
 * multi-instance behavior. Form field rights with an id above 2 are loaded from the database
 * through a service looked up in the Spring context.
 */
package com.selvetec.wcp.engine.flow.converter;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightItem;
import com.selvetec.wcp.engine.flow.behaivor.MultiInstanceActivityBehavior;
import com.selvetec.wcp.engine.flow.behaivor.ParallelMultiInstanceBehavior;
import com.selvetec.wcp.engine.flow.behaivor.SequentialMultiInstanceBehavior;
import com.selvetec.wcp.engine.flow.behaivor.UserTaskActivityBehavior;
import com.selvetec.wcp.engine.flow.model.ActivitiListener;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.OperationInfo;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.service.config.FlowFieldsRightItemService;

import java.util.List;
import java.util.Map;

/**
 * UserTaskConverter 转化
 */
public class UserTaskConverter extends BaseConverter {
    /**
     * Returns the fixed element type name this converter is tied to.
     */
    @Override
    public String getElementName() {
        return "userTask";
    }

    @Override
    public FlowElement convertToElement(Map<String, Object> elementData, com.selvetec.wcp.engine.flow.model.Process process) throws Exception {

        UserTask userTask = new UserTask();

        userTask.setId(getStringValue(elementData.get("id")));
        // Removes every whitespace character from the display text, so "Manager  Approve" becomes
        // "ManagerApprove".
        userTask.setName(getStringValue(elementData.get("text")).replaceAll("\\s", ""));

        // A present content key with a null value skips all settings. The task then keeps only its
        // id, name and plain behavior. A value that is not a map fails on the cast.
        if (elementData.containsKey("content") == true) {
            Map<String, Object> content = (Map<String, Object>)elementData.get("content");
            if (content != null) {
                // nodeType is read here and later decides whether the task runs as a parallel (2)
                // or sequential (3) multi-instance node.
                userTask.setNodeType(getIntValue(content.get("nodeType")));
                userTask.setNodeDeadline(getIntValue(content.get("nodeDeadline")));
                userTask.setNodeDeadlineUint(getStringValue(content.get("nodeDeallineUnit")));
                userTask.setNodeUrgeNum(getIntValue(content.get("nodeUrgeNum")));
                userTask.setNodeTip(getStringValue(content.get("nodeTip")));
                userTask.setNodeDescribe(getStringValue(content.get("nodeDescribe")));
                // allowSkip goes through the int-based boolean conversion, while the form-right
                // and operation flags further down use the string-based one.
                userTask.setAllowSkip(getBooleanByIntValue(content.get("allowSkip")));
                userTask.setRoleRangeLimitFormula(getStringValue(content.get("roleRangeLimitFormula")));

                //经办人和抄送人
                if (content.containsKey("dealUsers") == true) {
                    // Each assignee source (organization, field, variable, relationship) is stored
                    // as an independent name/id pair, plus a formula. Absent keys are passed on as
                    // null to the converters.
                    Map<String, Object> dealUsers = (Map<String, Object>)content.get("dealUsers");
                    if (dealUsers != null) {
                        userTask.setDealNameFromOrganization(getStringValue(dealUsers.get("dealNameFromOrganization")));
                        userTask.setDealIdFromOrganization(getStringValue(dealUsers.get("dealIdFromOrganization")));

                        userTask.setDealNameFromField(getStringValue(dealUsers.get("dealNameFromField")));
                        userTask.setDealIdFromField(getStringValue(dealUsers.get("dealIdFromField")));

                        userTask.setDealNameFromVariable(getStringValue(dealUsers.get("dealNameFromVariable")));
                        userTask.setDealIdFromVariable(getStringValue(dealUsers.get("dealIdFromVariable")));

                        userTask.setDealNameFromRelationship(getStringValue(dealUsers.get("dealNameFromRelationship")));
                        userTask.setDealIdFromRelationship(getStringValue(dealUsers.get("dealIdFromRelationship")));

                        userTask.setDealFromFormula(getStringValue(dealUsers.get("dealFromFormula")));
                    }
                }
                if (content.containsKey("ccUsers") == true) {
                    // Copy recipients mirror the assignee layout key for key, with a cc prefix
                    // instead of deal.
                    Map<String, Object> ccUsers = (Map<String, Object>)content.get("ccUsers");
                    if (ccUsers != null) {
                        userTask.setCcNameFromOrganization(getStringValue(ccUsers.get("ccNameFromOrganization")));
                        userTask.setCcIdFromOrganization(getStringValue(ccUsers.get("ccIdFromOrganization")));

                        userTask.setCcNameFromField(getStringValue(ccUsers.get("ccNameFromField")));
                        userTask.setCcIdFromField(getStringValue(ccUsers.get("ccIdFromField")));

                        userTask.setCcNameFromVariable(getStringValue(ccUsers.get("ccNameFromVariable")));
                        userTask.setCcIdFromVariable(getStringValue(ccUsers.get("ccIdFromVariable")));

                        userTask.setCcNameFromRelationship(getStringValue(ccUsers.get("ccNameFromRelationship")));
                        userTask.setCcIdFromRelationship(getStringValue(ccUsers.get("ccIdFromRelationship")));

                        userTask.setCcFromFormula(getStringValue(ccUsers.get("ccFromFormula")));
                    }
                }
                // The next-step dependency fields share this guard, so they are read only when
                // dealUserDependIdFromField is present in content.
                if (content.containsKey("dealUserDependIdFromField") == true) {
                    userTask.setDealUserDependIdFromField(getStringValue(content.get("dealUserDependIdFromField")));
                    userTask.setDealUserDependNameFromField(getStringValue(content.get("dealUserDependNameFromField")));

                    userTask.setNextStepDependIdFromField(getStringValue(content.get("nextStepDependIdFromField")));
                    userTask.setNextStepDependNameFromField(getStringValue(content.get("nextStepDependNameFromField")));
                }

                //消息设置
                if (content.containsKey("messageWay") == true) {
                    // Each channel flag is kept as an int rather than a boolean.
                    Map<String, Object> messageWay = (Map<String, Object>)content.get("messageWay");
                    if (messageWay != null) {
                        userTask.setSendMessageBySysMsg(getIntValue(messageWay.get("isSystem")));
                        userTask.setSendMessageByEmail(getIntValue(messageWay.get("isEmail")));
                        userTask.setSendMessageBySMS(getIntValue(messageWay.get("isShort")));
                        userTask.setSendMessageByWechat(getIntValue(messageWay.get("isWX")));
                    }
                }

                //高级设置
                if (content.containsKey("dealAttr") == true) {
                    // Advanced assignee options. All are int flags except the allowed range for
                    // adding users during a multi-person step, which is a string.
                    Map<String, Object> dealAttr = (Map<String, Object>)content.get("dealAttr");
                    if (dealAttr != null) {
                        userTask.setDealUserFromOutSelect(getIntValue(dealAttr.get("fromOut")));
                        userTask.setDealUserFromSetListSelect(getIntValue(dealAttr.get("fromList")));
                        userTask.setDealUserNotSelf(getIntValue(dealAttr.get("dealNoSelf")));
                        userTask.setDealUserEnableAgent(getIntValue(dealAttr.get("isAgent")));
                        userTask.setDealUserOnlySelectUser(getIntValue(dealAttr.get("isOnlyUser")));
                        userTask.setIsSelectAllCandidate(getIntValue(dealAttr.get("isSelectAllCandidate")));
                        userTask.setAutoParseToUser(getIntValue(dealAttr.get("autoParseToUser")));
                        userTask.setIsAllowAddUserInMultiDeal(getIntValue(dealAttr.get("isAllowAddUserInMultiDeal")));
                        userTask.setAllowAddUserRangeInMultiDeal(getStringValue(dealAttr.get("allowAddUserRangeInMultiDeal")));
                    }
                }

                //默认经办信息
                userTask.setDefaultDealUserName(getStringValue(content.get("nodeDefaultName")));
                // The default assignee name and id are read without a containsKey guard, so they
                // are set (possibly from null) whenever content exists.
                userTask.setDefaultDealUserId(getStringValue(content.get("nodeDefaultId")));
                //表单设置
                userTask.setDefaultFormName(getStringValue(content.get("defaultFormName")));
                // The default form id is read as a long, while its name is read as a string.
                userTask.setDefaultFormId(getLongValue(content.get("defaultFormId")));

                if (content.containsKey("formData") == true) {
                    List<Map<String, Object>> aryFormData = (List<Map<String, Object>>)content.get("formData");
                    if (aryFormData != null) {
                        // Only the first formData entry is used, and any later entries are
                        // ignored. An empty list leaves every form-right field unset.
                        if (aryFormData.size() > 0) {
                            Map<String, Object> items = aryFormData.get(0);

                            userTask.setFormFieldRightId(getLongValue(items.get("fieldRightId")));
                            // Only ids greater than 2 trigger a lookup. With fieldRightId 5, the
                            // items whose config_id equals 5 are stored on the task. With 2, or a
                            // null id, no query runs and the item list is not set.
                            if (userTask.getFormFieldRightId() != null && userTask.getFormFieldRightId() > 2) {
                                // The service is fetched by bean name on every qualifying
                                // conversion, so converting such a node requires an initialized
                                // Spring context.
                                FlowFieldsRightItemService flowFieldsRightItemService = (FlowFieldsRightItemService)SpringContextUtil.getBean("flowFieldsRightItemServiceImpl");
                                QueryWrapper queryWrapper = new QueryWrapper();
                                // Matches on the config_id column against the field-right id just
                                // read from the node.
                                queryWrapper.eq("config_id", userTask.getFormFieldRightId());
                                List<FlowFieldsRightItem> flowFieldsRightItemList = flowFieldsRightItemService.list(queryWrapper);
                                userTask.setFlowFieldsRightItem(flowFieldsRightItemList);
                            }

                            userTask.setFormFieldRightName(getStringValue(items.get("fieldRightName")));
                            // The role flags below are read from the same first formData entry as
                            // the id and name.
                            userTask.setFormFieldRightIsOperator(getBooleanByStringValue(items.get("isOperator")));
                            userTask.setFormFieldRightIsReader(getBooleanByStringValue(items.get("isReader")));
                            userTask.setFormFieldRightIsAdmin(getBooleanByStringValue(items.get("isAdmin")));
                            userTask.setFormFieldRightIsCreator(getBooleanByStringValue(items.get("isCreator")));
                            userTask.setFormFieldRightIsDealed(getBooleanByStringValue(items.get("isDealed")));
                        }
                    }
                }

                //意见字段
                if (content.containsKey("enableOpinionFromField")) {
                    // The opinion field id and name are read only when enableOpinionFromField is
                    // present, even if the flag itself is zero.
                    userTask.setEnableOpinionFromField(getIntValue(content.get("enableOpinionFromField")));
                    userTask.setOpinionFieldId(getStringValue(content.get("opinionFieldId")));
                    userTask.setOpinionFieldName(getStringValue(content.get("opinionFieldName")));
                }

                //表单设置，自定义操作设置
                if (content.containsKey("operationData") == true) {
                    List<Map<String, Object>> aryOperateData = (List<Map<String, Object>>)content.get("operationData");
                    if (aryOperateData != null) {
                        // Each entry becomes one OperationInfo, appended in input order. Duplicate
                        // operation ids are not filtered.
                        for (Map<String, Object> item : aryOperateData) {
                            OperationInfo operateInfo = new OperationInfo();
                            operateInfo.setOperationId(getStringValue(item.get("operationId"))); //操作唯一标识ID
                            operateInfo.setOperationName(getStringValue(item.get("operationName"))); //操作名称
                            operateInfo.setOperationOtherName(getStringValue(item.get("operationOtherName"))); //其他名称
                            operateInfo.setOperator(getBooleanByStringValue(item.get("isOperator")));
                            operateInfo.setReader(getBooleanByStringValue(item.get("isReader")));
                            operateInfo.setAdmin(getBooleanByStringValue(item.get("isAdmin")));
                            operateInfo.setCreator(getBooleanByStringValue(item.get("isCreator")));
                            operateInfo.setDealed(getBooleanByStringValue(item.get("isDealed")));

                            userTask.getOperationData().add(operateInfo);
                        }
                    }
                }

                //节点事件脚本触发设置
                if (content.containsKey("eventData") == true) {
                    List<Map<String, Object>> aryEventData = (List<Map<String, Object>>)content.get("eventData");
                    if (aryEventData != null) {
                        // Event keys use a leading capital (EventId, EventName, …), unlike the
                        // other content keys.
                        for (Map<String, Object> item : aryEventData) {
                            ActivitiListener eventData = new ActivitiListener();
                            eventData.setEventId(getStringValue(item.get("EventId")));
                            eventData.setEventName(getStringValue(item.get("EventName")));
                            eventData.setEventType(getIntValue(item.get("EventType")));
                            eventData.setEventTypeName(getStringValue(item.get("EventTypeName")));
                            eventData.setEventImplement(getStringValue(item.get("EventImplement")));

                            // Listeners are appended to the task's listener list in the order the
                            // events appear.
                            userTask.getTaskListeners().add(eventData);
                        }
                    }
                }
            }
        }

        //处理UserTask行为类
        userTask.setBehavior(new UserTaskActivityBehavior(userTask));

        //处理多实例分配信息
        if (userTask.getNodeType() == 2) { //表示并行签核
            // The parallel wrapper keeps the plain user-task behavior as its inner behavior, and
            // the task is flagged as multi-instance.
            MultiInstanceActivityBehavior miActivityBehavior = new ParallelMultiInstanceBehavior(userTask, userTask.getBehavior());
            userTask.setBehavior(miActivityBehavior);
            userTask.setMultiInstance(true);
        }
        else if (userTask.getNodeType() == 3) { //表示串行签核
            // The same wrapping applies for sequential execution. Any nodeType other than 2 or 3
            // keeps the plain behavior and leaves the multi-instance flag untouched.
            MultiInstanceActivityBehavior miActivityBehavior = new SequentialMultiInstanceBehavior(userTask, userTask.getBehavior());
            userTask.setBehavior(miActivityBehavior);
            userTask.setMultiInstance(true);
        }

        // Registration on the process is a side effect of conversion. The same object is then
        // returned to the caller.
        process.addFlowElement(userTask);

        return userTask;
    }
}
