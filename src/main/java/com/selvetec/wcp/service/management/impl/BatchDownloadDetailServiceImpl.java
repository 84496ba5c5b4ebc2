package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.BatchDownloadDetailMapper;
import com.selvetec.wcp.data.entity.management.BatchDownloadDetail;
import com.selvetec.wcp.service.management.BatchDownloadDetailService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 批量下载明细 服务实现类
 * </p>
 *
 */
@Service
public class BatchDownloadDetailServiceImpl extends ServiceImpl<BatchDownloadDetailMapper, BatchDownloadDetail> implements BatchDownloadDetailService {

}
