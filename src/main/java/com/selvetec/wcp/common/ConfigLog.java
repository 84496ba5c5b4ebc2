/*
 * Marks a method whose normal return ConfigLogAopAction records as a configuration log entry,
 * carrying module name, required operation type and action.
 */
package com.selvetec.wcp.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 系统设置日志注解，用于对系统设置里相关功能进行日志记录
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ConfigLog {
    String moduleName() default "";

    OperateType operateType();

    String action() default "";
}
