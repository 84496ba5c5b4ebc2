/*
 * Evaluates sequence-flow conditions with the JDK script engine. Flow variables are bound into a
 * fresh engine context for each call, and the expression is run either as a plain expression or,
 * if that fails to compile, as the body of a function. Any evaluation failure is logged and counts
 * as false.
 */
package com.selvetec.wcp.engine.flow.util;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;

import java.util.HashMap;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连线条件表达式的计算。表达式是 JavaScript（Nashorn），流程变量（表单字段）以其名称作为脚本变量，
 * 如 "amount > 1000"；也可以写成带 return 的函数体。
 */
public class ConditionExpressionUtil {

    private static final Logger logger = LoggerFactory.getLogger(ConditionExpressionUtil.class);

    /**
     * 以执行实例的变量（含临时变量）计算条件
     */
    public static boolean hasTrueCondition(FlowRuntimeExecution execution, String conditionExpression) {
        // Persistent variables are copied first and transient ones second, so a transient variable
        // with the same name overrides the stored value. A null execution leaves the map empty.
        Map<String, Object> variables = new HashMap<>();
        if (execution != null) {
            if (execution.getVariables() != null) {
                variables.putAll(execution.getVariables());
            }
            if (execution.getTransientVariables() != null) {
                variables.putAll(execution.getTransientVariables());
            }
        }
        return hasTrueCondition(variables, conditionExpression);
    }

    /**
     * 空表达式视为成立；表达式的结果为 true（或字符串 "true"）时成立，计算出错时不成立。
     */
    public static boolean hasTrueCondition(Map<String, Object> variables, String conditionExpression) {
        if (StringUtils.isBlank(conditionExpression)) {
            return true;
        }
        // A new engine and context are created on every call. Bindings from one evaluation
        // therefore never leak into the next, at the cost of engine setup each time.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
        ScriptContext scriptContext = new SimpleScriptContext();
        if (variables != null) {
            for (Map.Entry<String, Object> entry : variables.entrySet()) {
                if (entry.getKey() != null) {
                    // Entries with null keys are skipped. Null values are still bound, so a script
                    // sees the name with a null value rather than an undefined name.
                    scriptContext.setAttribute(entry.getKey(), entry.getValue(), ScriptContext.ENGINE_SCOPE);
                }
            }
        }
        engine.setContext(scriptContext);
        Object result;
        try {
            try {
                result = engine.eval(conditionExpression);
            } catch (ScriptException ex) {
                // 带 return 的函数体写法
                engine.eval("function fun(){" + conditionExpression + "}");
                result = ((Invocable) engine).invokeFunction("fun");
            }
        } catch (Exception ex) {
            logger.error("条件表达式计算出错：" + conditionExpression + "，" + ex.getMessage(), ex);
            return false;
        }
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        // Non-boolean results pass only if their text is "true" ignoring case. For example, the
        // string "TRUE" passes, while the number 1 gives "1" and fails.
        return result != null && "true".equalsIgnoreCase(result.toString());
    }
}
