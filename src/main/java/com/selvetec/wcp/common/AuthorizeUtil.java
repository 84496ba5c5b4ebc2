package com.selvetec.wcp.common;

import com.selvetec.wcp.engine.ExpressionParser;

import java.util.List;

/**
 * @Description: 数据权限控制
 *
 */
public class AuthorizeUtil {
    /**
     * 解析条件权限sql
     * sql设置权限示例1：（ '${userId}' = '${CreatePerson}' or  '${DeptNo}' in (  select deptno from userraleaction where userId = '${userId}' ) ）
     * sql设置权限示例2：（ 'admin'='${userId}'  or  ( e103 in (select deptno from userraleaction where userId='${userId}' ) ) or ( '4'='${sqlCone}' ) ）
     */
    public static String parseConditionSql(List<String> conditionSqlList) {
        ExpressionParser parser=new ExpressionParser();
        StringBuilder sbrSqlAuthorize = new StringBuilder();
        sbrSqlAuthorize.append(" and (");
        //遍历条件权限数据
        int i = 0;
        for (String conditionSql : conditionSqlList) {
            i++;
            //添加条件区分
            String addConditionSql = "("+ conditionSql +")";
            //表达式解析参数
            if (addConditionSql.contains("${")){
                // Only fragments containing "${" go through the expression parser. Others are used
                // as given.
                addConditionSql = parser.parsing(addConditionSql);
            }
            // The last fragment closes the parenthesis opened by " and (". The rest are joined
            // with " or ", so ["a","b"] gives " and ((a) or (b))".
            if(i==conditionSqlList.size()){
                sbrSqlAuthorize.append(addConditionSql + ")");
            }else {
                sbrSqlAuthorize.append(addConditionSql + " or ");
            }
        }
        // An empty list returns "" instead of a dangling " and (".
        if(i==0){
            return "";
        }
        return sbrSqlAuthorize.toString();
    }
}
