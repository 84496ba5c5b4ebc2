/*
 * Builds a fixed list of thirteen TableColumn definitions once, when the class is initialised, and
 * hands out that same list through getColumnList. The columns cover creator and department,
 * timestamps, a security code, soft-delete, full-text and flow status, and the flow instance and
 * step. Each entry is configured with the same twelve setters and appended right after, so list
 * order equals the order of the blocks below. Flags are string codes "0" or "1" rather than
 * booleans.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.data.entity.config.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class SystemTableFields {
    /**
     * The thirteen system columns in list order; final fixes only the reference, and the ArrayList
     * itself stays modifiable.
     */
    private static final List<TableColumn> columnList;

    static {
        // Runs once under the JVM's class-initialisation lock, so getColumnList never returns a
        // partly filled list.
        columnList = new ArrayList<>();
        //创建人id
        TableColumn userId = new TableColumn();
        // The three id columns, create_user_id, create_dept_id and process_instance_id, are all
        // bigint with size 20.
        userId.setColumnName("create_user_id");
        userId.setDisplayName("创建人id");
        userId.setDataType("bigint");
        userId.setDataSize(20);
        // Decimal point is 0 for all thirteen columns; none of them is a decimal type.
        userId.setDecimalPoint(0);
        // The four flags are strings, not booleans; in all thirteen columns they read not primary,
        // not null, not unique and not identity.
        userId.setIsPrimary("0");
        userId.setIsNotNull("1");
        userId.setIsUnique("0");
        userId.setIsIdentity("0");
        userId.setDefaultValue("");
        userId.setCustomTag("");
        userId.setColumnDescription("");
        // create_user_id lands at index 0, and flow_step, appended last, at index 12.
        columnList.add(userId);
        //创建人姓名
        TableColumn userName = new TableColumn();
        userName.setColumnName("create_user_name");
        userName.setDisplayName("创建人姓名");
        userName.setDataType("varchar");
        // Varchar sizes are 100 for the creator name, 200 for the department name and 500 for
        // flow_step.
        userName.setDataSize(100);
        userName.setDecimalPoint(0);
        userName.setIsPrimary("0");
        userName.setIsNotNull("1");
        userName.setIsUnique("0");
        userName.setIsIdentity("0");
        userName.setDefaultValue("");
        userName.setCustomTag("");
        userName.setColumnDescription("");
        columnList.add(userName);
        //创建时间
        TableColumn createTime = new TableColumn();
        createTime.setColumnName("create_time");
        createTime.setDisplayName("创建时间");
        createTime.setDataType("datetime");
        // All three datetime columns, create_time, modify_time and delete_time, carry size 0 and
        // decimal point 0.
        createTime.setDataSize(0);
        createTime.setDecimalPoint(0);
        createTime.setIsPrimary("0");
        createTime.setIsNotNull("1");
        createTime.setIsUnique("0");
        createTime.setIsIdentity("0");
        createTime.setDefaultValue("");
        createTime.setCustomTag("");
        createTime.setColumnDescription("");
        columnList.add(createTime);
        //修改时间
        TableColumn modifyTime = new TableColumn();
        modifyTime.setColumnName("modify_time");
        modifyTime.setDisplayName("修改时间");
        modifyTime.setDataType("datetime");
        modifyTime.setDataSize(0);
        modifyTime.setDecimalPoint(0);
        modifyTime.setIsPrimary("0");
        modifyTime.setIsNotNull("1");
        modifyTime.setIsUnique("0");
        modifyTime.setIsIdentity("0");
        modifyTime.setDefaultValue("");
        modifyTime.setCustomTag("");
        modifyTime.setColumnDescription("");
        columnList.add(modifyTime);
        //创建人部门id
        TableColumn deptId = new TableColumn();
        deptId.setColumnName("create_dept_id");
        deptId.setDisplayName("创建人部门id");
        deptId.setDataType("bigint");
        deptId.setDataSize(20);
        deptId.setDecimalPoint(0);
        deptId.setIsPrimary("0");
        deptId.setIsNotNull("1");
        deptId.setIsUnique("0");
        deptId.setIsIdentity("0");
        deptId.setDefaultValue("");
        deptId.setCustomTag("");
        deptId.setColumnDescription("");
        columnList.add(deptId);
        //创建人部门名称
        TableColumn deptName = new TableColumn();
        deptName.setColumnName("create_dept_name");
        deptName.setDisplayName("创建人部门名称");
        deptName.setDataType("varchar");
        deptName.setDataSize(200);
        deptName.setDecimalPoint(0);
        deptName.setIsPrimary("0");
        deptName.setIsNotNull("1");
        deptName.setIsUnique("0");
        deptName.setIsIdentity("0");
        deptName.setDefaultValue("");
        deptName.setCustomTag("");
        deptName.setColumnDescription("");
        columnList.add(deptName);
        //密级代码
        TableColumn securityCode = new TableColumn();
        securityCode.setColumnName("security_code");
        securityCode.setDisplayName("密级代码");
        securityCode.setDataType("int");
        // security_code is the only int column, with size 11.
        securityCode.setDataSize(11);
        securityCode.setDecimalPoint(0);
        securityCode.setIsPrimary("0");
        securityCode.setIsNotNull("1");
        securityCode.setIsUnique("0");
        securityCode.setIsIdentity("0");
        securityCode.setDefaultValue("");
        securityCode.setCustomTag("");
        securityCode.setColumnDescription("");
        columnList.add(securityCode);
        //软删除状态
        TableColumn deleteState = new TableColumn();
        deleteState.setColumnName("delete_state");
        deleteState.setDisplayName("软删除状态");
        deleteState.setDataType("tinyint");
        // All three status columns are tinyint with size 4.
        deleteState.setDataSize(4);
        deleteState.setDecimalPoint(0);
        // delete_state, fulltext_state and flow_state are the only columns with a non-empty
        // default, "0", and the only ones whose description spells out their codes; here 0 is not
        // deleted and 1 is deleted.
        deleteState.setDefaultValue("0");
        deleteState.setColumnDescription("0-未删除 1-已删除");
        deleteState.setIsPrimary("0");
        deleteState.setIsNotNull("1");
        deleteState.setIsUnique("0");
        deleteState.setIsIdentity("0");
        deleteState.setCustomTag("");
        columnList.add(deleteState);
        //软删除时间
        TableColumn deleteTime = new TableColumn();
        deleteTime.setColumnName("delete_time");
        deleteTime.setDisplayName("软删除时间");
        deleteTime.setDataType("datetime");
        deleteTime.setDataSize(0);
        deleteTime.setDecimalPoint(0);
        deleteTime.setDefaultValue("");
        deleteTime.setColumnDescription("");
        deleteTime.setIsPrimary("0");
        deleteTime.setIsNotNull("1");
        deleteTime.setIsUnique("0");
        deleteTime.setIsIdentity("0");
        deleteTime.setCustomTag("");
        columnList.add(deleteTime);
        //全文索引状态
        TableColumn fulltextState = new TableColumn();
        fulltextState.setColumnName("fulltext_state");
        fulltextState.setDisplayName("全文索引状态");
        fulltextState.setDataType("tinyint");
        fulltextState.setDataSize(4);
        fulltextState.setDecimalPoint(0);
        fulltextState.setDefaultValue("0");
        // This is the only code list with a negative value: -1 marks an indexing error, next to 0
        // for not created and 1 for created.
        fulltextState.setColumnDescription("全文索引状态0-未创建 1-已创建 -1-错误");
        fulltextState.setIsPrimary("0");
        fulltextState.setIsNotNull("1");
        fulltextState.setIsUnique("0");
        fulltextState.setIsIdentity("0");
        fulltextState.setCustomTag("");
        columnList.add(fulltextState);
        //流程状态
        TableColumn flowState = new TableColumn();
        flowState.setColumnName("flow_state");
        flowState.setDisplayName("流程状态");
        flowState.setDataType("tinyint");
        flowState.setDataSize(4);
        flowState.setDecimalPoint(0);
        flowState.setDefaultValue("0");
        // Here 0 means the flow has not ended and 1 that it has.
        flowState.setColumnDescription("流程状态0-未结束 1-已结束");
        flowState.setIsPrimary("0");
        flowState.setIsNotNull("1");
        flowState.setIsUnique("0");
        flowState.setIsIdentity("0");
        flowState.setCustomTag("");
        columnList.add(flowState);
        //流程实例ID
        TableColumn processInstanceId = new TableColumn();
        processInstanceId.setColumnName("process_instance_id");
        processInstanceId.setDisplayName("流程实例ID");
        processInstanceId.setDataType("bigint");
        processInstanceId.setDataSize(20);
        processInstanceId.setDecimalPoint(0);
        processInstanceId.setDefaultValue("");
        processInstanceId.setColumnDescription("");
        processInstanceId.setIsPrimary("0");
        processInstanceId.setIsNotNull("1");
        processInstanceId.setIsUnique("0");
        processInstanceId.setIsIdentity("0");
        processInstanceId.setCustomTag("");
        columnList.add(processInstanceId);
        //流程步骤信息
        TableColumn flowStep = new TableColumn();
        flowStep.setColumnName("flow_step");
        flowStep.setDisplayName("流程步骤信息");
        flowStep.setDataType("varchar");
        // flow_step is the widest text column, at 500.
        flowStep.setDataSize(500);
        flowStep.setDecimalPoint(0);
        flowStep.setDefaultValue("");
        flowStep.setColumnDescription("");
        flowStep.setIsPrimary("0");
        flowStep.setIsNotNull("1");
        flowStep.setIsUnique("0");
        flowStep.setIsIdentity("0");
        flowStep.setCustomTag("");
        columnList.add(flowStep);
    }

    /**
     * Returns the shared list itself rather than a copy, so edits one caller makes to the list or
     * its TableColumn objects reach every later caller.
     */
    public static List<TableColumn> getColumnList() {
        return columnList;
    }
}
