package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.VisitHistory;

/**
 * <p>
 * 访问历史 Mapper 接口
 * </p>
 *
 */
public interface VisitHistoryMapper  extends BaseMapper<VisitHistory>{

}
