/*
 * Builds 64-bit IDs from the time since a fixed epoch, a datacenter number, a machine number and a
 * per-millisecond sequence, each packed into its own bit range. nextId is synchronized, so one
 * instance never hands out the same value twice. Distinct datacenter/machine pairs keep separate
 * instances apart. If the clock moves backwards, generation stops with an exception.
 */
package com.selvetec.wcp.common;

/**
 * 雪花算法 ID：41 位毫秒时间戳（自 2020-01-01 起）+ 5 位数据中心 + 5 位机器 + 12 位序列号，结果为正的 long，随时间递增。
 */
public class SnowFlake {

    /** 起始时间戳 2020-01-01 00:00:00 UTC */
    private static final long START_TIMESTAMP = 1577836800000L;

    private static final long SEQUENCE_BITS = 12L;
    private static final long MACHINE_BITS = 5L;
    private static final long DATACENTER_BITS = 5L;

    /**
     * ~(-1L << 5) sets the low 5 bits, giving 31; the 12-bit sequence mask is 4095.
     */
    private static final long MAX_DATACENTER_ID = ~(-1L << DATACENTER_BITS);
    private static final long MAX_MACHINE_ID = ~(-1L << MACHINE_BITS);
    private static final long MAX_SEQUENCE = ~(-1L << SEQUENCE_BITS);

    private static final long MACHINE_SHIFT = SEQUENCE_BITS;
    private static final long DATACENTER_SHIFT = SEQUENCE_BITS + MACHINE_BITS;
    /**
     * Shifts are 12 for machine, 17 for datacenter and 22 for time. With 41 time bits, 22 + 41 =
     * 63, so the sign bit stays 0.
     */
    private static final long TIMESTAMP_SHIFT = DATACENTER_SHIFT + DATACENTER_BITS;

    private final long datacenterId;
    private final long machineId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    /**
     * @param datacenterId 数据中心 0-31
     * @param machineId    机器 0-31
     */
    public SnowFlake(int datacenterId, int machineId) {
        if (datacenterId < 0 || datacenterId > MAX_DATACENTER_ID) {
            throw new IllegalArgumentException("datacenterId 须在 0 到 " + MAX_DATACENTER_ID + " 之间");
        }
        if (machineId < 0 || machineId > MAX_MACHINE_ID) {
            throw new IllegalArgumentException("machineId 须在 0 到 " + MAX_MACHINE_ID + " 之间");
        }
        this.datacenterId = datacenterId;
        this.machineId = machineId;
    }

    /**
     * 下一个 ID。同一毫秒内序列号用完时等到下一毫秒；系统时钟回拨时抛出 IllegalStateException。
     */
    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            throw new IllegalStateException("系统时钟回拨，拒绝生成ID");
        }
        if (timestamp == lastTimestamp) {
            // The mask wraps 4095 + 1 to 0, which means all 4096 sequence values of this
            // millisecond are used. The loop then spins until the clock reaches the next
            // millisecond.
            sequence = (sequence + 1) & MAX_SEQUENCE;
            if (sequence == 0L) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            // A new millisecond restarts the sequence at 0.
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // Example: a 1000 ms offset with datacenter 1, machine 2 and sequence 3 gives 4194304000 +
        // 131072 + 8192 + 3 = 4194443267.
        return ((timestamp - START_TIMESTAMP) << TIMESTAMP_SHIFT)
                | (datacenterId << DATACENTER_SHIFT)
                | (machineId << MACHINE_SHIFT)
                | sequence;
    }
}
