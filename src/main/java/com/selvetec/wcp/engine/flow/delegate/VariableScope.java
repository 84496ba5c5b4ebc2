package com.selvetec.wcp.engine.flow.delegate;

import com.selvetec.wcp.engine.flow.VariableInstance;

import java.util.Collection;
import java.util.Map;

/**
 * 流程变量操作的实现接口
 */
public interface VariableScope {
    /**
     * 返回当前流程范围内的变量
     */
    Map<String, Object> getVariables();

    /**
     * 返回变量实例
     */
    Map<String, VariableInstance> getVariableInstances();

    /**
     * 返回流程范围内指定名称的变量
     */
    Map<String, Object> getVariables(Collection<String> variableNames);

    /**
     * 返回指定名称的变量实例
     */
    Map<String, VariableInstance> getVariableInstances(Collection<String> variableNames);

    /**
     * 返回流程范围内指定名称的变量
     */
    Map<String, Object> getVariables(Collection<String> variableNames, boolean fetchAllVariables);

    /**
     * 返回指定名称的变量实例
     */
    Map<String, VariableInstance> getVariableInstances(Collection<String> variableNames, boolean fetchAllVariables);

    /**
     * 获取变量值
     */
    Object getVariable(String variableName);

    /**
     * 返回流程范围内的变量实例
     */
    VariableInstance getVariableInstance(String variableName);

    /**
     * 获取变量值信息
     */
    Object getVariable(String variableName, boolean fetchAllVariables);

    /**
     * 返回流程范围内的变量实例
     */
    VariableInstance getVariableInstance(String variableName, boolean fetchAllVariables);

    /**
     * 将对应变量名称的值设置为流程的变量
     *
     * @param variableName 指定的变量名称
     * @param value        指定的变量值
     */
    void setVariable(String variableName, Object value);

    /**
     * 进行变量值的设置
     */
    void setVariable(String variableName, Object value, boolean local);

    /**
     * 设置变量的值，在当前流程范围内
     */
    void setVariables(Map<String, ? extends Object> variables);

    /**
     * 将transient变量的值设置到本地范围之内
     */
    void setTransientVariableLocal(String variableName, Object value);

    /**
     * 将transient变量值设置到当前实例的范围
     */
    void setTransientVariable(String variableName, Object value);

    /**
     * 将多个transient变量值设置到本地范围之内
     */
    void setTransientVariablesLocal(Map<String, Object> transientVariables);

    /**
     * 将多个transient变量值设置到当前实例的范围
     */
    void setTransientVariables(Map<String, Object> transientVariables);

    /**
     * 获取transient变量值
     */
    Object getTransientVariable(String variableName);

    /**
     * 获取当前范围的所有transient变量值
     */
    Map<String, Object> getTransientVariables();

    /**
     * 是否存在当前范围内值，true表示有值
     */
    boolean hasVariables();

    /**
     * 判断当前范围内是否有这个变量
     */
    boolean hasVariable(String variableName);

    /**
     * 移除指定名称的变量
     */
    void removeVariable(String variableName);

    /**
     * 移除指定名称的多个变量
     */
    void removeVariables(Collection<String> variableNames);

    /**
     * 移除所有变量
     */
    void removeVariables();

    /**
     * 移除本地范围内的所有变量
     */
    void removeVariablesLocal();

    /**
     * 移除单个transient变量
     */
    void removeTransientVariable(String variableName);

    /**
     * 移除所有transient变量
     */
    void removeTransientVariables();

    /**
     * 删除本地范围内的transient变量
     */
    void removeTransientVariablesLocal();

    /**
     * 删除本地范围内指定变量名称的transient变量
     */
    void removeTransientVariableLocal(String variableName);
}
