package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.InterfaceAccount;

/**
 * <p>
 * 接口帐号管理 Mapper 接口
 * </p>
 *
 */
public interface InterfaceAccountMapper extends BaseMapper<InterfaceAccount> {

}
