/*
 * Queries a user's navigation history rows by visit_user_id: it gives a count, a single entry
 * matched on name and URL, and the full list in visit time order.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.VisitHistoryMapper;
import com.selvetec.wcp.data.entity.management.VisitHistory;
import com.selvetec.wcp.service.management.VisitHistoryService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 导航历史服务接口实现
 *
 */
@Service
public class VisitHistoryServiceImpl extends ServiceImpl<VisitHistoryMapper, VisitHistory> implements VisitHistoryService {

    @Override
    public int getCountByUserId(Long userId) {
        QueryWrapper<VisitHistory> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("visit_user_id", userId);
        return count(queryWrapper);
    }

    @Override
    public VisitHistory getVisitHistory(String visitName, String visitUrl, Long userId) {
        QueryWrapper<VisitHistory> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("visit_user_id", userId);
        queryWrapper.eq("visit_name", visitName);
        queryWrapper.eq("visit_url", visitUrl);
        List<VisitHistory> list = list(queryWrapper);
        // Several rows may match the same user, name and URL; the first one returned is used, and
        // null means none exists.
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    @Override
    public List<VisitHistory> getVisitHistoryByUserId(Long userId) {
        QueryWrapper<VisitHistory> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("visit_user_id", userId);
        // Ascending visit_time puts the oldest visit first.
        queryWrapper.orderByAsc("visit_time");
        return list(queryWrapper);
    }
}
