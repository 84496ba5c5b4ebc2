package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.InterfaceAccountMapper;
import com.selvetec.wcp.data.entity.management.InterfaceAccount;
import com.selvetec.wcp.service.management.InterfaceAccountService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 接口通讯账号表 服务实现类
 * </p>
 *
 */
@Service
public class InterfaceAccountServiceImpl extends ServiceImpl<InterfaceAccountMapper, InterfaceAccount> implements InterfaceAccountService {

    /**
     * 根据appKey查询接口账号，没有匹配时返回null
     */
    @Override
    public InterfaceAccount getByAppKey(String appKey) {
        QueryWrapper<InterfaceAccount> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("app_key", appKey);
        // app_key is kept unique by InterfaceAccountController; the first row is taken without
        // throwing if duplicates were stored some other way.
        return getOne(queryWrapper, false);
    }
}
