/*
 * Extends MyBatis-Plus IService CRUD for FormSubtab entities with a lookup by one Long id that
 * returns FormSubtabVO view objects.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.vo.config.FormSubtabVO;

import java.util.List;

public interface FormSubtabService extends IService<FormSubtab> {

    List<FormSubtabVO> selectWithSubtab(Long id);
}
