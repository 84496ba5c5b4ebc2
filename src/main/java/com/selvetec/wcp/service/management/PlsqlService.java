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
     * @param type 对象类型
     * @return java.lang.String
     */
    public String getProceXml(String type);

    /**
     * 根据表类型获取表的注释
     *
     * @param tableType 表类型
     * @return
     */
    List<Map<String, Object>> getUserComments(String tableType);

    /**
     * 返回视图的sql语句
     *
     * @param tableType
     * @return
     */
    String getViewSql(String tableName, String tableType);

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
     * @param name 函数名
     * @return java.lang.String sql
     */
    public String getSourceByName(String name);

    /**
     * 根据条件删除，和修改数据方法
     *
     * @param plsqlParameter sql参数
     * @return java.lang.String
     */
    String deleteOrUpdateBySql(PlsqlParameter plsqlParameter) throws IOException;
}
