/*
 * Serves a view's subtab records through MyBatis-Plus and adds one mapper query that returns
 * ViewSubtabVO rows for a view; nothing here is cached.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ViewSubtabMapper;
import com.selvetec.wcp.data.entity.config.ViewSubtab;
import com.selvetec.wcp.data.vo.config.ViewSubtabVO;
import com.selvetec.wcp.service.config.ViewSubtabService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 视图的标签页 服务实现类
 * </p>
 *
 */
@Service
public class ViewSubtabServiceImpl extends ServiceImpl<ViewSubtabMapper, ViewSubtab> implements ViewSubtabService {
    @Override
    public List<ViewSubtabVO> selectWithSubtab(Long viewId) {
        // The view id reaches the mapper query as the map entry "viewId".
        Map<String, Object> data = new HashMap<>();
        data.put("viewId", viewId);
        return baseMapper.selectWithSubtab(data);
    }
}
