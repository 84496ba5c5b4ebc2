/*
 * Quartz job that clears the temp folder under the configured attachment upload path. It passes
 * each subdirectory's absolute path to FileUtils.deleteDirectory and leaves plain files inside
 * temp untouched. @DisallowConcurrentExecution keeps Quartz from running two executions of this
 * job definition at once.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.configsettting.SystemConfig;

import java.io.File;

import lombok.SneakyThrows;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisallowConcurrentExecution
public class TempFileJob implements Job {
    private static final Logger logger = LoggerFactory.getLogger(TempFileJob.class);

    @SneakyThrows
    public void execute(JobExecutionContext context) throws JobExecutionException {
        //清空临时文件夹下的子目录
        SystemConfig config = SystemConfig.getInstance();
        String tempDir = config.getAttachUploadPath() + File.separator + "temp";
        File tempDirFile = new File(tempDir);
        File[] files = tempDirFile.listFiles();
        // listFiles gives null when temp is missing or is not a directory, so the job ends
        // quietly.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                FileUtils.deleteDirectory(files[i].getAbsolutePath());
            }
        }
    }
}
