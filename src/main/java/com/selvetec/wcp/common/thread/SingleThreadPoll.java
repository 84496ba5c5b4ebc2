/*
 * Computes and stores MD5 hashes of attachment files in the background. tell queues an Attach, and
 * the single worker submitted by start polls the queue, hashes the file at the attach URL, sets
 * the result as the hash code and saves it through the attach service. stop interrupts the worker,
 * and anything still queued stays unprocessed.
 */
package com.selvetec.wcp.common.thread;

import com.selvetec.wcp.common.FileUtils;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.service.management.AttachService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

//此线程用来保存计算文件的hash值，用单线程处理队列中的文件信息
public class SingleThreadPoll {
    private static AttachService attachService = (AttachService) SpringContextUtil.getBean("attachServiceImpl");
    /**
     * Unbounded, so tell never blocks and never drops an item for lack of capacity.
     */
    private static final BlockingQueue<Attach> attachQueue = new LinkedBlockingQueue<Attach>();
    private static final ExecutorService pool = Executors.newSingleThreadExecutor();
    private static final Logger logger = LoggerFactory.getLogger(SingleThreadPoll.class);

    /**
     * Call once: the submitted loop runs until stop, so a second submission would wait
     * behind it on the single thread.
     */
    public static void start() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // Waits up to one second and returns null on timeout; the loop then sleeps
                        // another 100 ms.
                        Attach attach = attachQueue.poll(1, TimeUnit.SECONDS);
                        if (!StringUtils.isEmpty(attach)) {
                            String md5 = FileUtils.getFileMD5Code(attach.getAttachUrl());
                            attach.setHashCode(md5);
                            attachService.saveOrUpdate(attach);
                        } else {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        // shutdownNow interrupts poll or sleep; restoring the flag and breaking
                        // ends the worker.
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        // A failed hash or save is only logged; that attachment is dropped and the
                        // loop goes on.
                        logger.info("线程thread ，异常!", e);
                    }
                }
            }
        });


    }

    public static void stop() {
        pool.shutdownNow();
    }

    public static void tell(Attach attach) {
        if (!StringUtils.isEmpty(attach)) {
            attachQueue.offer(attach);
        }
    }
}
