package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.InterfaceAccount;

/**
 * <p>
 * 接口通讯账号表 服务类
 * </p>
 *
 */
public interface InterfaceAccountService extends IService<InterfaceAccount> {
    // 根据appKey查询接口账号
    InterfaceAccount getByAppKey(String appKey);
}
