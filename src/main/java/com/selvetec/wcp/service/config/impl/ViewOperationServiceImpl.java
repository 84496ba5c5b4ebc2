/*
 * Serves a view's operation records through MyBatis-Plus and adds one mapper query that returns
 * ViewOperationVO rows for a view; nothing here is cached.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ViewOperationMapper;
import com.selvetec.wcp.data.entity.config.ViewOperation;
import com.selvetec.wcp.data.vo.config.ViewOperationVO;
import com.selvetec.wcp.service.config.ViewOperationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 视图的按钮 服务实现类
 * </p>
 *
 */
@Service
public class ViewOperationServiceImpl extends ServiceImpl<ViewOperationMapper, ViewOperation> implements ViewOperationService {
    @Override
    public List<ViewOperationVO> selectWithOperation(Long viewId) {
        // The view id reaches the mapper query as the map entry "viewId".
        Map<String, Object> data = new HashMap<>();
        data.put("viewId", viewId);
        return baseMapper.selectWithOperation(data);
    }
}
