/*
 * Holds the configuration of one user-task node in a flow model. It covers the deadline and urge
 * limits, and where deal users and cc recipients come from: organization, form field, process
 * variable, relationship or formula, each kept as separate id and name strings. It also holds int
 * switches for message channels and selection rules, the default form and field-permission
 * settings, operation buttons and task listeners. Almost every member is a plain accessor over its
 * own field. Only getFormId and getTaskListenersByType compute anything: getFormId falls back from
 * the node's form to the owning process's form, and getTaskListenersByType filters listeners by
 * event type.
 */
package com.selvetec.wcp.engine.flow.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Extends Task and relies on the inherited getProcess() to reach the enclosing process when
 * resolving the form id.
 */
public class UserTask extends Task {

	/**
	 * 节点类型
	 */
	private int nodeType = 0;

	/**
	 * 节点时限
	 */
	private int nodeDeadline = 0;

	/**
	 * 节点时限单位
	 */
	private String nodeDeadlineUint = "天";

	/**
	 * 允许催办次数
	 */
	private int nodeUrgeNum = 0;

	/**
	 * 节点提示
	 */
	private String nodeTip;

	/**
	 * 节点描述
	 */
	private String nodeDescribe;

	/**
	 * 从部门获取决策人名称
	 */
	private String dealNameFromOrganization;

	/**
	 * 从部门获取决策人id
	 */
	private String dealIdFromOrganization;

	/**
	 * 来源于表单字段的决策人名称
	 */
	private String dealNameFromField;

	/**
	 * 来源于表单字段的决策人id
	 */
	private String dealIdFromField;

	/**
	 * 从流程变量获取决策人名称
	 */
	private String dealNameFromVariable;

	/**
	 * 从流程变量获取决策人id
	 */
	private String dealIdFromVariable;

	/**
	 * 从关系获取决策人名称
	 */
	private String dealNameFromRelationship;

	/**
	 * 从关系获取决策人id
	 */
	private String dealIdFromRelationship;

	/**
	 * 从部门获取抄送人名称
	 */
	private String ccNameFromOrganization;

	/**
	 * 从部门获取抄送人id
	 */
	private String ccIdFromOrganization;

	/**
	 * 来源于表单字段的抄送人名称
	 */
	private String ccNameFromField;

	/**
	 * 来源于表单字段的抄送人id
	 */
	private String ccIdFromField;

	/**
	 * 从流程变量获取抄送人名称
	 */
	private String ccNameFromVariable;

	/**
	 * 从流程变量获取抄送人id
	 */
	private String ccIdFromVariable;

	/**
	 * 从关系获取抄送人名称
	 */
	private String ccNameFromRelationship;

	/**
	 * 从关系获取抄送人id
	 */
	private String ccIdFromRelationship;

	/**
	 * 抄送人计算公式
	 */
	private String ccFromFormula;

	/**
	 * 决策人依赖字段Id
	 */
	private String dealUserDependIdFromField;

	/**
	 * 决策人依赖字段名称
	 */
	private String dealUserDependNameFromField;

	/**
	 * 下一节点依赖字段Id
	 */
	private String nextStepDependIdFromField;

	/**
	 * 下一节点依赖字段名称
	 */
	private String nextStepDependNameFromField;



	/**
	 * 决策人计算公式
	 */
	private String dealFromFormula;

	/**
	 * 发送系统消息提醒
	 */
	private int sendMessageBySysMsg;

	/**
	 * 发送邮件提醒
	 */
	private int sendMessageByEmail;

	/**
	 * 发送短信提醒
	 */
	private int sendMessageBySMS;

	/**
	 * 发送微信提醒
	 */
	private int sendMessageByWechat;

	/**
	 * 是否在指定范围内选择决策人
	 */
	private int dealUserFromOutSelect;

	/**
	 * 是否在决策人集合内选择决策人
	 */
	private int dealUserFromSetListSelect;

	/**
	 * 决策人不能为当前登录人
	 */
	private int dealUserNotSelf;

	/**
	 * 允许代理
	 */
	private int dealUserEnableAgent;

	/**
	 * 只选择用户
	 */
	private int dealUserOnlySelectUser;


	/**
	 * 是否全选候选人
	 */
	private int isSelectAllCandidate;

	/**
	 * 是否允许多实例会签增签
	 */
	private int isAllowAddUserInMultiDeal;

	/**
	 * 自动解析为用户
	 */
	private int autoParseToUser;

	/**
	 * 多实例会签增签范围
	 */
	private String allowAddUserRangeInMultiDeal;

	/**
	 * 缺省决策人名称
	 */
	private String defaultDealUserName;

	/**
	 * 缺省决策人id
	 */
	private String defaultDealUserId;

	/**
	 * 缺省表单Id
	 */
	private Long defaultFormId;

	/**
	 * 缺省表单名称
	 */
	private String defaultFormName;


	/**
	 * 表单字段权限id
	 */
	private Long formFieldRightId;
	/**
	 * 表单字段权限名称
	 */
	private String formFieldRightName;

	/**
	 * Five independent permission flags next to formFieldRightId. As primitives they default to
	 * false, and each is read and written only through its own is/set pair, so enabling one never
	 * clears another.
	 */
	private boolean formFieldRightIsReader;
	private boolean formFieldRightIsOperator;
	private boolean formFieldRightIsAdmin;
	private boolean formFieldRightIsCreator;
	private boolean formFieldRightIsDealed;

	/**
	 * 是否从字段获取审批意见
	 */
	private int enableOpinionFromField;
	/**
	 * Id and name of the form field that supplies the approval opinion, used together with the
	 * enableOpinionFromField switch above. The two strings are set separately, so callers must
	 * keep them describing the same field.
	 */
	private String opinionFieldId;
	private String opinionFieldName;


	/**
	 * 操作按钮信息
	 */
	private List<OperationInfo> operationData = new ArrayList<>();

	/**
	 * 是否允许跳过
	 */
	private boolean allowSkip;

	/**
	 * 限定来源角色的表达式
	 */
	private String roleRangeLimitFormula;
	/**
	 * Plain string counterpart to roleRangeLimitFormula. It is stored exactly as given, and no
	 * splitting or validation happens in this class.
	 */
	private String roleIdsRange;

	/**
	 * 任务监听器
	 */
	protected List<ActivitiListener> taskListeners = new ArrayList<>();

	/**
	 * 字段的权限
	 */
	private List<FlowFieldsRightItem> flowFieldsRightItem;

	public String getNodeTip() {
		return nodeTip;
	}

	public void setNodeTip(String nodeTip) {
		this.nodeTip = nodeTip;
	}

	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * The deadline is an int that defaults to 0. It is paired with nodeDeadlineUint, whose default
	 * is the day unit string. Nothing here converts between units or rejects negative values.
	 */
	public int getNodeDeadline() {
		return nodeDeadline;
	}

	public void setNodeDeadline(int nodeDeadline) {
		this.nodeDeadline = nodeDeadline;
	}

	public String getNodeDeadlineUint() {
		return nodeDeadlineUint;
	}

	public void setNodeDeadlineUint(String nodeDeadlineUint) {
		this.nodeDeadlineUint = nodeDeadlineUint;
	}

	public int getNodeUrgeNum() {
		return nodeUrgeNum;
	}

	public void setNodeUrgeNum(int nodeUrgeNum) {
		this.nodeUrgeNum = nodeUrgeNum;
	}

	public String getNodeDescribe() {
		return nodeDescribe;
	}

	public void setNodeDescribe(String nodeDescribe) {
		this.nodeDescribe = nodeDescribe;
	}

	/**
	 * Each deal-user source is stored as an id string and a name string with independent setters.
	 * Changing one does not update the other, so both must be set when a source changes.
	 */
	public String getDealNameFromOrganization() {
		return dealNameFromOrganization;
	}

	public void setDealNameFromOrganization(String dealNameFromOrganization) {
		this.dealNameFromOrganization = dealNameFromOrganization;
	}

	public String getDealIdFromOrganization() {
		return dealIdFromOrganization;
	}

	public void setDealIdFromOrganization(String dealIdFromOrganization) {
		this.dealIdFromOrganization = dealIdFromOrganization;
	}

	public String getDealNameFromField() {
		return dealNameFromField;
	}

	public void setDealNameFromField(String dealNameFromField) {
		this.dealNameFromField = dealNameFromField;
	}

	public String getDealIdFromField() {
		return dealIdFromField;
	}

	public void setDealIdFromField(String dealIdFromField) {
		this.dealIdFromField = dealIdFromField;
	}

	public String getDealNameFromVariable() {
		return dealNameFromVariable;
	}

	public void setDealNameFromVariable(String dealNameFromVariable) {
		this.dealNameFromVariable = dealNameFromVariable;
	}

	public String getDealIdFromVariable() {
		return dealIdFromVariable;
	}

	public void setDealIdFromVariable(String dealIdFromVariable) {
		this.dealIdFromVariable = dealIdFromVariable;
	}

	public String getDealNameFromRelationship() {
		return dealNameFromRelationship;
	}

	public void setDealNameFromRelationship(String dealNameFromRelationship) {
		this.dealNameFromRelationship = dealNameFromRelationship;
	}

	public String getDealIdFromRelationship() {
		return dealIdFromRelationship;
	}

	public void setDealIdFromRelationship(String dealIdFromRelationship) {
		this.dealIdFromRelationship = dealIdFromRelationship;
	}

	/**
	 * The cc sources mirror the deal-user sources one for one, organization, field, variable and
	 * relationship, with the same separate id/name storage and no synchronisation between the
	 * pair.
	 */
	public String getCcNameFromOrganization() {
		return ccNameFromOrganization;
	}

	public void setCcNameFromOrganization(String ccNameFromOrganization) {
		this.ccNameFromOrganization = ccNameFromOrganization;
	}

	public String getCcIdFromOrganization() {
		return ccIdFromOrganization;
	}

	public void setCcIdFromOrganization(String ccIdFromOrganization) {
		this.ccIdFromOrganization = ccIdFromOrganization;
	}

	public String getCcNameFromField() {
		return ccNameFromField;
	}

	public void setCcNameFromField(String ccNameFromField) {
		this.ccNameFromField = ccNameFromField;
	}

	public String getCcIdFromField() {
		return ccIdFromField;
	}

	public void setCcIdFromField(String ccIdFromField) {
		this.ccIdFromField = ccIdFromField;
	}

	public String getCcNameFromVariable() {
		return ccNameFromVariable;
	}

	public void setCcNameFromVariable(String ccNameFromVariable) {
		this.ccNameFromVariable = ccNameFromVariable;
	}

	public String getCcIdFromVariable() {
		return ccIdFromVariable;
	}

	public void setCcIdFromVariable(String ccIdFromVariable) {
		this.ccIdFromVariable = ccIdFromVariable;
	}

	public String getCcNameFromRelationship() {
		return ccNameFromRelationship;
	}

	public void setCcNameFromRelationship(String ccNameFromRelationship) {
		this.ccNameFromRelationship = ccNameFromRelationship;
	}

	public String getCcIdFromRelationship() {
		return ccIdFromRelationship;
	}

	public void setCcIdFromRelationship(String ccIdFromRelationship) {
		this.ccIdFromRelationship = ccIdFromRelationship;
	}

	/**
	 * The four message-channel switches are ints defaulting to 0 rather than booleans. The
	 * accessors pass values through unchanged, so any value range is enforced by whoever reads
	 * them.
	 */
	public int getSendMessageBySysMsg() {
		return sendMessageBySysMsg;
	}

	public void setSendMessageBySysMsg(int sendMessageBySysMsg) {
		this.sendMessageBySysMsg = sendMessageBySysMsg;
	}

	public int getSendMessageByEmail() {
		return sendMessageByEmail;
	}

	public void setSendMessageByEmail(int sendMessageByEmail) {
		this.sendMessageByEmail = sendMessageByEmail;
	}

	public int getSendMessageBySMS() {
		return sendMessageBySMS;
	}

	public void setSendMessageBySMS(int sendMessageBySMS) {
		this.sendMessageBySMS = sendMessageBySMS;
	}

	public int getSendMessageByWechat() {
		return sendMessageByWechat;
	}

	public void setSendMessageByWechat(int sendMessageByWechat) {
		this.sendMessageByWechat = sendMessageByWechat;
	}

	/**
	 * The deal-user selection rules are also int switches with a default of 0. Each is
	 * independent; this class does not check combinations such as notSelf together with
	 * onlySelectUser.
	 */
	public int getDealUserFromOutSelect() {
		return dealUserFromOutSelect;
	}

	public void setDealUserFromOutSelect(int dealUserFromOutSelect) {
		this.dealUserFromOutSelect = dealUserFromOutSelect;
	}

	public int getDealUserFromSetListSelect() {
		return dealUserFromSetListSelect;
	}

	public void setDealUserFromSetListSelect(int dealUserFromSetListSelect) {
		this.dealUserFromSetListSelect = dealUserFromSetListSelect;
	}

	public int getDealUserNotSelf() {
		return dealUserNotSelf;
	}

	public void setDealUserNotSelf(int dealUserNotSelf) {
		this.dealUserNotSelf = dealUserNotSelf;
	}

	public int getDealUserEnableAgent() {
		return dealUserEnableAgent;
	}

	public void setDealUserEnableAgent(int dealUserEnableAgent) {
		this.dealUserEnableAgent = dealUserEnableAgent;
	}

	public int getDealUserOnlySelectUser() {
		return dealUserOnlySelectUser;
	}

	public void setDealUserOnlySelectUser(int dealUserOnlySelectUser) {
		this.dealUserOnlySelectUser = dealUserOnlySelectUser;
	}


	public String getDefaultDealUserName() {
		return defaultDealUserName;
	}

	public void setDefaultDealUserName(String defaultDealUserName) {
		this.defaultDealUserName = defaultDealUserName;
	}

	/**
	 * The default deal user is kept as separate id and name strings, like the other user sources,
	 * with no consistency check between them.
	 */
	public String getDefaultDealUserId() {
		return defaultDealUserId;
	}

	public void setDefaultDealUserId(String defaultDealUserId) {
		this.defaultDealUserId = defaultDealUserId;
	}

	/**
	 * Boxed Long, so it can be null. getFormId treats both null and 0 as "no node-level form".
	 */
	public Long getDefaultFormId() {
		return defaultFormId;
	}

	public void setDefaultFormId(Long defaultFormId) {
		this.defaultFormId = defaultFormId;
	}

	public String getDefaultFormName() {
		return defaultFormName;
	}

	public void setDefaultFormName(String defaultFormName) {
		this.defaultFormName = defaultFormName;
	}

	public String getDealFromFormula() {
		return dealFromFormula;
	}

	public void setDealFromFormula(String dealFromFormula) {
		this.dealFromFormula = dealFromFormula;
	}

	public String getCcFromFormula() {
		return ccFromFormula;
	}

	public void setCcFromFormula(String ccFromFormula) {
		this.ccFromFormula = ccFromFormula;
	}

	public String getDealUserDependIdFromField() {
		return dealUserDependIdFromField;
	}

	public void setDealUserDependIdFromField(String dealUserDependIdFromField) {
		this.dealUserDependIdFromField = dealUserDependIdFromField;
	}

	public String getDealUserDependNameFromField() {
		return dealUserDependNameFromField;
	}

	public void setDealUserDependNameFromField(String dealUserDependNameFromField) {
		this.dealUserDependNameFromField = dealUserDependNameFromField;
	}

	public String getNextStepDependIdFromField() {
		return nextStepDependIdFromField;
	}

	public void setNextStepDependIdFromField(String nextStepDependIdFromField) {
		this.nextStepDependIdFromField = nextStepDependIdFromField;
	}

	public String getNextStepDependNameFromField() {
		return nextStepDependNameFromField;
	}

	public void setNextStepDependNameFromField(String nextStepDependNameFromField) {
		this.nextStepDependNameFromField = nextStepDependNameFromField;
	}

	/**
	 * Because the getter is named getIsSelectAllCandidate, Jackson's default naming exposes this
	 * as a JSON property called isSelectAllCandidate, not selectAllCandidate. The same applies to
	 * getIsAllowAddUserInMultiDeal.
	 */
	public int getIsSelectAllCandidate() {
		return isSelectAllCandidate;
	}

	public void setIsSelectAllCandidate(int isSelectAllCandidate) {
		this.isSelectAllCandidate = isSelectAllCandidate;
	}


	public int getAutoParseToUser() {
		return autoParseToUser;
	}

	public void setAutoParseToUser(int autoParseToUser) {
		this.autoParseToUser = autoParseToUser;
	}

	public int getIsAllowAddUserInMultiDeal() {
		return isAllowAddUserInMultiDeal;
	}

	public void setIsAllowAddUserInMultiDeal(int isAllowAddUserInMultiDeal) {
		this.isAllowAddUserInMultiDeal = isAllowAddUserInMultiDeal;
	}

	/**
	 * Free-form string consulted alongside isAllowAddUserInMultiDeal. It is stored verbatim and
	 * not parsed here.
	 */
	public String getAllowAddUserRangeInMultiDeal() {
		return allowAddUserRangeInMultiDeal;
	}

	public void setAllowAddUserRangeInMultiDeal(String allowAddUserRangeInMultiDeal) {
		this.allowAddUserRangeInMultiDeal = allowAddUserRangeInMultiDeal;
	}

	/**
	 * One of two boolean accessors for allowSkip; getAllowSkip below returns the same field, so
	 * both always agree.
	 */
	public boolean isAllowSkip() {
		return allowSkip;
	}

	/**
	 * 优先取节点的缺省表单，否则取流程的表单
	 */
	@JsonIgnore
	public Long getFormId(){
		// Starts as null, which is what the method returns when neither the node nor the process
		// provides a usable id.
		Long formId = null;
		// The null check must come before the comparison with 0L, because comparing a null Long to
		// a long literal unboxes it and throws. After unboxing this is a value comparison, so a
		// stored 0 counts as unset. For example, defaultFormId 12 returns 12 at once.
		if(getDefaultFormId()!=null && getDefaultFormId()!=0L){
			formId = this.getDefaultFormId();
		}else {
			// Reached when the node's default form is null or 0. The process is dereferenced
			// without a check, so a node with no default form must already belong to a process.
			Process process =  this.getProcess();
			// Same null-then-zero guard as above. With defaultFormId 0 and a process form id of 7
			// the result is 7. If the process id is null or 0 as well, the method returns null.
			if(process.getFormId()!=null && process.getFormId()!=0L){
				formId = process.getFormId();
			}
		}
		return formId;
	}

	/**
	 * Hidden from Jackson, so the listener list is left out of the node's JSON form. The getter
	 * returns the live list, so additions made by callers change this node.
	 */
	@JsonIgnore
	public List<ActivitiListener> getTaskListeners() {
		return taskListeners;
	}

	/**
	 * Builds a new list holding only the listeners whose event type equals type, in their original
	 * order. It returns an empty list when none match, and the source list is left unchanged. It
	 * throws if setTaskListeners was given null.
	 */
	@JsonIgnore
	public List<ActivitiListener> getTaskListenersByType(int type) {
		return taskListeners.stream()
				.filter((e) -> e.getEventType() == type)
				.collect(Collectors.toList());
	}

	/**
	 * Keeps the caller's list as is rather than merging into the existing one, replacing the empty
	 * default list.
	 */
	public void setTaskListeners(List<ActivitiListener> taskListeners) {
		this.taskListeners = taskListeners;
	}

	/**
	 * Id of the field-permission configuration, boxed so it can be null. formFieldRightName below
	 * is its display name and is set separately.
	 */
	public Long getFormFieldRightId() {
		return formFieldRightId;
	}

	public void setFormFieldRightId(Long formFieldRightId) {
		this.formFieldRightId = formFieldRightId;
	}

	public String getFormFieldRightName() {
		return formFieldRightName;
	}

	public void setFormFieldRightName(String formFieldRightName) {
		this.formFieldRightName = formFieldRightName;
	}

	public boolean isFormFieldRightIsReader() {
		return formFieldRightIsReader;
	}

	public void setFormFieldRightIsReader(boolean formFieldRightIsReader) {
		this.formFieldRightIsReader = formFieldRightIsReader;
	}

	public boolean isFormFieldRightIsOperator() {
		return formFieldRightIsOperator;
	}

	public void setFormFieldRightIsOperator(boolean formFieldRightIsOperator) {
		this.formFieldRightIsOperator = formFieldRightIsOperator;
	}

	public boolean isFormFieldRightIsAdmin() {
		return formFieldRightIsAdmin;
	}

	public void setFormFieldRightIsAdmin(boolean formFieldRightIsAdmin) {
		this.formFieldRightIsAdmin = formFieldRightIsAdmin;
	}

	public boolean isFormFieldRightIsCreator() {
		return formFieldRightIsCreator;
	}

	public void setFormFieldRightIsCreator(boolean formFieldRightIsCreator) {
		this.formFieldRightIsCreator = formFieldRightIsCreator;
	}

	public boolean isFormFieldRightIsDealed() {
		return formFieldRightIsDealed;
	}

	public void setFormFieldRightIsDealed(boolean formFieldRightIsDealed) {
		this.formFieldRightIsDealed = formFieldRightIsDealed;
	}

	/**
	 * Unlike operationData and taskListeners, this list has no initializer, so it stays null until
	 * the setter is called. Callers must handle null.
	 */
	public List<FlowFieldsRightItem> getFlowFieldsRightItem() {
		return flowFieldsRightItem;
	}

	public void setFlowFieldsRightItem(List<FlowFieldsRightItem> flowFieldsRightItem) {
		this.flowFieldsRightItem = flowFieldsRightItem;
	}

	/**
	 * Int switch defaulting to 0; when in use, opinionFieldId and opinionFieldName identify the
	 * source field.
	 */
	public int getEnableOpinionFromField() {
		return enableOpinionFromField;
	}

	public void setEnableOpinionFromField(int enableOpinionFromField) {
		this.enableOpinionFromField = enableOpinionFromField;
	}

	public String getOpinionFieldId() {
		return opinionFieldId;
	}

	public void setOpinionFieldId(String opinionFieldId) {
		this.opinionFieldId = opinionFieldId;
	}

	public String getOpinionFieldName() {
		return opinionFieldName;
	}

	public void setOpinionFieldName(String opinionFieldName) {
		this.opinionFieldName = opinionFieldName;
	}

	/**
	 * Starts as an empty ArrayList and is returned directly, so callers can add buttons in place.
	 * The setter can replace it with any list, including null.
	 */
	public List<OperationInfo> getOperationData() {
		return operationData;
	}

	public void setOperationData(List<OperationInfo> operationData) {
		this.operationData = operationData;
	}

	/**
	 * Second accessor for allowSkip, alongside isAllowSkip. Both read the same field, and
	 * setAllowSkip is the only writer.
	 */
	public boolean getAllowSkip() {
		return allowSkip;
	}

	public void setAllowSkip(boolean allowSkip) {
		this.allowSkip = allowSkip;
	}

	/**
	 * Expression text stored as given. This class never evaluates it, and roleIdsRange is kept
	 * beside it as a separate string.
	 */
	public String getRoleRangeLimitFormula() {
		return roleRangeLimitFormula;
	}

	public void setRoleRangeLimitFormula(String roleRangeLimitFormula) {
		this.roleRangeLimitFormula = roleRangeLimitFormula;
	}

	public String getRoleIdsRange() {
		return roleIdsRange;
	}

	public void setRoleIdsRange(String roleIdsRange) {
		this.roleIdsRange = roleIdsRange;
	}
}
