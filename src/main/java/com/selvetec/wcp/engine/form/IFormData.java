package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.List;
import java.util.Map;

/**
 * 表单数据读写接口, 按数据库类型由FormDataFactory选择实现
 */
public interface IFormData {

    /**
     * 按表单新增数据(处理复选框、保留字段、编号、计算字段和子表)
     *
     * @param form     表单
     * @param formData 表单数据
     * @return keyId: 新增数据的主键; formData: 保存后的表单数据
     */
    Map<String, Object> insert(Form form, Map<String, Object> formData);

    /**
     * 按表单修改数据
     *
     * @param form     表单
     * @param formData 表单数据
     * @param keyId    主键值
     * @return updateResult: 是否修改成功; formData: 保存后的表单数据
     */
    Map<String, Object> update(Form form, Map<String, Object> formData, Long keyId);

    /**
     * 保存当前用户在表单中勾选保留的字段值
     */
    void saveKeepColumnDataList(Long formId, List<FormColumn> formColumnList, Map<String, Object> formData);

    /**
     * 向表中新增一行
     *
     * @return 主键值
     */
    Long insert(Long tableId, Map<String, Object> formData);

    /**
     * 向表中新增一行, 主键值取自表单数据
     *
     * @return 主键值
     */
    Long insertWithPrimaryValue(Long tableId, Map<String, Object> formData);

    /**
     * 批量新增
     */
    void insertBatchData(Long tableId, List<Map<String, Object>> formDataList);

    /**
     * 批量新增, 主键值取自数据
     */
    void insertBatchDataWithPrimaryValue(Long tableId, List<Map<String, Object>> formDataList);

    /**
     * 修改表中一行
     */
    Boolean update(Long tableId, Map<String, Object> formData, Long keyId);

    /**
     * 按主键删除
     *
     * @param tableName 表名
     * @param keyName   主键名
     * @param ids       逗号分隔的主键值
     */
    String delete(String tableName, String keyName, String ids);

    /**
     * 按主键读取一行
     */
    Map<String, Object> getDataByPrimaryKey(Long tableId, Long keyId);

    /**
     * 按表单读取一行(含副表字段)
     */
    Map<String, Object> getDataByPrimaryKey(Form form, Long keyId);

    /**
     * 按条件读取数据
     */
    List<Map<String, Object>> getDataBySqlWhere(String tableName, String sqlWhere);

    /**
     * 资源控件的分页数据
     */
    DataTableVO<Map<String, Object>> selectResource(FormColumn formColumn, PagedSortedAndFilteredInputDto pageInput);

    /**
     * 文档权限的sql条件
     *
     * @param permissionType 权限类型
     */
    String getFilePermissionSqlStr(Long moduleId, Long tableId, Long keyId, User user, int permissionType);
}
