package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.BatchDownloadMapper;
import com.selvetec.wcp.data.entity.management.BatchDownload;
import com.selvetec.wcp.service.management.BatchDownloadService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 批量下载主表 服务实现类
 * </p>
 *
 */
@Service
public class BatchDownloadServiceImpl extends ServiceImpl<BatchDownloadMapper, BatchDownload> implements BatchDownloadService {

}
