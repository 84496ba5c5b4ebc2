/*
 * Declares visit-history operations on top of the generic MyBatis-Plus IService: per-user counts
 * and lists, and lookup of one record by visit name, URL and user.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.VisitHistory;

import java.util.List;

/**
 * <p>
 * 用户访问记录表 服务类
 * </p>
 *
 */
public interface VisitHistoryService extends IService<VisitHistory> {

    int getCountByUserId(Long userId);

    /**
     * A record is identified by all three of name, URL and user.
     */
    VisitHistory getVisitHistory(String visitName, String url, Long userId);

    List<VisitHistory> getVisitHistoryByUserId(Long userId);
}
