/*
 * Reads two hardware identifiers through the OSHI library: each getter builds its own SystemInfo
 * and walks the hardware abstraction layer to the processor or the baseboard. main logs the two
 * values joined by a comma. No state is shared between the calls, so they can run in any order.
 */
package com.selvetec.wcp.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * 服务器信息
 */
public class SystemInfoUtil {
    private static final Logger logger = LoggerFactory.getLogger(SystemInfoUtil.class);

    /**
     * 获取CPU序列号
     */
    public static String getProcessorId() {
        SystemInfo si = new SystemInfo();
        HardwareAbstractionLayer hal = si.getHardware();
        CentralProcessor pr = hal.getProcessor();
        return pr.getProcessorIdentifier().getProcessorID();
    }

    /**
     * 获取主板序列号
     */
    public static String getBaseboardSerialNumber() {
        SystemInfo si = new SystemInfo();
        HardwareAbstractionLayer hal = si.getHardware();
        ComputerSystem cs = hal.getComputerSystem();
        return cs.getBaseboard().getSerialNumber();
    }

    /**
     * 输出CPU序列号和主板序列号
     */
    public static void main(String[] args) {
        logger.info(getProcessorId() + "," + getBaseboardSerialNumber());
    }
}
