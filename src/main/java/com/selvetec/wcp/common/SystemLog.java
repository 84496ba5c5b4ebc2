package com.selvetec.wcp.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 系统操作接口
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SystemLog {
    /**
     * 模块名称
     *
     * @return
     */
    String moduleName() default "";

    /**
     * 操作类型
     *
     * @return
     */
    OperateType operateType();

    /**
     * 执行操作
     *
     * @return
     */
    String action() default "";
}
