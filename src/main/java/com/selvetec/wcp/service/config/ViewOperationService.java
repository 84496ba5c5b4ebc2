/*
 * Extends MyBatis-Plus IService CRUD for ViewOperation entities with a lookup by one Long id that
 * returns ViewOperationVO view objects.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.ViewOperation;
import com.selvetec.wcp.data.vo.config.ViewOperationVO;

import java.util.List;

public interface ViewOperationService extends IService<ViewOperation> {

    List<ViewOperationVO> selectWithOperation(Long id);
}
