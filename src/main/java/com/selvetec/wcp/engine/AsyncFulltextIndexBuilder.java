/*
 * Runs full-text index deletions off the calling thread: each public method wraps its arguments in
 * a Runnable and hands it to the taskExecutor bean. Each Runnable looks up the
 * FulltextIndexBuilder bean when it is constructed, then connects, attempts the deletion and
 * closes the connection afterwards. When connecting or deleting does not succeed, the request is
 * saved as a PendingDeleteIndex record instead. Exceptions are only logged.
 */
package com.selvetec.wcp.engine;

import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.data.entity.management.PendingDeleteIndex;
import com.selvetec.wcp.service.management.PendingDeleteIndexService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class AsyncFulltextIndexBuilder {

    @Resource(name = "taskExecutor")//表示默认byName
    private TaskExecutor taskExecutor;//线程池--使用 taskExecutor 异步进行操作
    @Autowired
    private PendingDeleteIndexService pendingDeleteIndexService;

    private final static Logger logger = LoggerFactory.getLogger(BusinessLogUtil.class);

    //从这里开启异步操作
    //删除某一条
    public void deleteIndex(String indexName, String typeName, Long moduleId, Long id) {
        // Returns at once; the outcome is visible only through the log or a saved pending-delete
        // record.
        taskExecutor.execute(new deleteAction( indexName, typeName, moduleId, id, pendingDeleteIndexService));
    }

    //删除某一个模块
    public void deleteIndexByModuleId(String indexName, String moduleId) {
        // The module id stays a string here and is parsed to a number only if the deletion has to
        // be recorded as pending.
        taskExecutor.execute(new deleteByModuleIdAction( indexName, moduleId, pendingDeleteIndexService));
    }

    //执行上面的删除某一条
    private static class deleteAction implements Runnable {
        /**
         * Fields hold one delete request: index, type and id identify the entry, and the module id
         * is kept only for the pending record.
         */
        private String indexName;
        private String typeName;
        private Long moduleId;
        private Long id;
        private PendingDeleteIndexService pendingDeleteIndexService;
        private FulltextIndexBuilder fulltextIndexBuilder; //自然是我们自己的操作对象

        public deleteAction() {

        }

        //单个删除的构造体--------------------主要是为了初始化
        public deleteAction(String indexName, String typeName, Long moduleId, Long id, PendingDeleteIndexService pendingDeleteIndexService) {
            this.indexName = indexName;
            this.typeName = typeName;
            this.moduleId = moduleId;
            this.id = id;
            this.pendingDeleteIndexService = pendingDeleteIndexService;
            // The builder bean is fetched on the thread that creates the action, not on the
            // executor thread.
            fulltextIndexBuilder = SpringContextUtil.getBean(FulltextIndexBuilder.class);
        }

        //开始操作
        @Override
        public void run() {

            try {
                boolean isSuccess = false;
                /**
                 * 删除索引
                 */
                    if (fulltextIndexBuilder.conn()) {
                         isSuccess = fulltextIndexBuilder.deleteIndex(indexName,typeName,id.toString());
                    }
                    /**
                     * es删除失败，则加入到删除池
                     */
                if (!isSuccess) {
                    PendingDeleteIndex deleteIndex = new PendingDeleteIndex();
                    deleteIndex.setIndexName(indexName);
                    deleteIndex.setTypeName(typeName);
                    deleteIndex.setModuleId(moduleId);
                    deleteIndex.setKeyId(id);
                    pendingDeleteIndexService.save(deleteIndex);
                }
            }catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

            // Placed outside the try so the connection is closed after success, failure or a
            // caught exception alike.
            fulltextIndexBuilder.closeConn(); //关闭es数据连接

        }
    }
    /**
     * Deletes every entry of one module in an index; its pending record carries only the index
     * name and the module id.
     */
    private static class deleteByModuleIdAction implements Runnable {
        private String indexName;
        private String moduleId;
        private FulltextIndexBuilder fulltextIndexBuilder;
        private PendingDeleteIndexService pendingDeleteIndexService;

        public deleteByModuleIdAction() {

        }

        public deleteByModuleIdAction(String indexName, String moduleId, PendingDeleteIndexService pendingDeleteIndexService) {
            this.indexName = indexName;
            this.moduleId = moduleId;
            fulltextIndexBuilder = SpringContextUtil.getBean(FulltextIndexBuilder.class);//获取实例对象----用于操作ES
            this.pendingDeleteIndexService = pendingDeleteIndexService;//业务方法
        }

        @Override
        public void run() {
            try {
                boolean isSuccess = false;
                /**
                 * 删除索引
                 */
                if (fulltextIndexBuilder.conn()) {
                    isSuccess = fulltextIndexBuilder.deleteIndexByModuleId(indexName, moduleId);
                }
                /**
                 * es删除失败，则加入到删除池
                 */
                if (!isSuccess) {
                    PendingDeleteIndex deleteIndex = new PendingDeleteIndex();
                    deleteIndex.setIndexName(indexName);
                    // A module id that is not numeric throws NumberFormatException here, which is
                    // caught and logged, so no pending record is written.
                    deleteIndex.setModuleId(Long.parseLong(moduleId));
                    pendingDeleteIndexService.save(deleteIndex);//存储到数据库
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            fulltextIndexBuilder.closeConn();//关闭连接
        }
    }
}
