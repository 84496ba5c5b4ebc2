package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.Log;

/**
 * <p>
 * 日志记录表	 服务类
 * </p>
 *
 */
public interface LogService extends IService<Log> {

}
