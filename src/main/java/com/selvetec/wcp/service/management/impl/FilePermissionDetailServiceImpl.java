package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FilePermissionDetailMapper;
import com.selvetec.wcp.data.entity.management.FilePermissionDetail;
import com.selvetec.wcp.service.management.FilePermissionDetailService;

import org.springframework.stereotype.Service;

/**
 * 文件权限明细
 *
 */
@Service
public class FilePermissionDetailServiceImpl extends ServiceImpl<FilePermissionDetailMapper, FilePermissionDetail> implements FilePermissionDetailService {
}
