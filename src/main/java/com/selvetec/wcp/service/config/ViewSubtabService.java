/*
 * Extends MyBatis-Plus IService CRUD for ViewSubtab entities with a lookup by one Long id that
 * returns ViewSubtabVO view objects.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.ViewSubtab;
import com.selvetec.wcp.data.vo.config.ViewSubtabVO;

import java.util.List;

public interface ViewSubtabService extends IService<ViewSubtab> {

    List<ViewSubtabVO> selectWithSubtab(Long id);
}
