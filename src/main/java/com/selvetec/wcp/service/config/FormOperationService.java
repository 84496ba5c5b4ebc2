/*
 * Extends MyBatis-Plus IService CRUD for FormOperation entities with a lookup by one Long id that
 * returns FormOperationVO view objects.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.vo.config.FormOperationVO;

import java.util.List;

public interface FormOperationService extends IService<FormOperation> {

    List<FormOperationVO> selectWithOperation(Long id);
}
