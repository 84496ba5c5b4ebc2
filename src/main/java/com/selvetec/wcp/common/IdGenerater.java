/*
 * Hands out snowflake-style long ids from one shared generator, one call at a time.
 */
package com.selvetec.wcp.common;

/**
 * 分布式雪花算法的ID生成器
 */
public class IdGenerater {

    private static SnowFlake snowFlake = new SnowFlake(0, 0);

    public static synchronized long getId() {
        return snowFlake.nextId();
    }
}
