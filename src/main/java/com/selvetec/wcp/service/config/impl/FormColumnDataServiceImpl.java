package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FormColumnDataMapper;
import com.selvetec.wcp.data.entity.config.FormColumnData;
import com.selvetec.wcp.service.config.FormColumnDataService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class FormColumnDataServiceImpl extends ServiceImpl<FormColumnDataMapper, FormColumnData> implements FormColumnDataService {

}
