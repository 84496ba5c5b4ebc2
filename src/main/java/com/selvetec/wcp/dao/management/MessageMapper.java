/*
 * Adds one query returning a user's unread message counts as a string map.
 */
package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.Message;

import java.util.Map;

/**
 * <p>
 * 系统消息 Mapper 接口
 * </p>
 *
 */
public interface MessageMapper extends BaseMapper<Message> {

	Map<String,String> getUnreadMessageCount(Long userId);
}
