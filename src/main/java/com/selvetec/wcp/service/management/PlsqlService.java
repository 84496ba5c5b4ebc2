package com.selvetec.wcp.service.management;

import com.selvetec.wcp.data.vo.plsql.PlsqlParameter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 执行表结构修改等操作
 *
 */
public interface PlsqlService {
    /**
     * description 获取存储过程的xml数据
     *
     * @param procName 存储过程名
     * @return java.lang.String
     */
    public String getProceXml(String procName);

    /**
     * 根据表名获取表的注释
     *
     * @param name 表名
     * @return
     */
    List<Map<String, Object>> getUserComments(String name);

    /**
     * 返回视图的sql语句
     *
     * @param moduleName
     * @return
     */
    String getViewSql(String fieldName, String moduleName);

    /**
     * description 分页查询方法
     *
     * @param plsqlParameter 查询参数
     * @return java.lang.String
     */
    public String getPlSqlPage(PlsqlParameter plsqlParameter);

    /**
     * description 从sys_source表中根据函数名获取函数文本
     *
     * @param fieldName 字段名
     * @return java.lang.String sql
     */
    public String getSourceByName(String fieldName);

    /**
     * 根据条件删除，和修改数据方法
     *
     * @param plsqlParameter sql参数
     * @return java.lang.String
     */
    String deleteOrUpdateBySql(PlsqlParameter plsqlParameter) throws IOException;
}
