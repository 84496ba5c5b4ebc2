/*
 * Handles a user's messages: unread counts returned as a String-to-String map, marking a batch or
 * all as read, listing, removal and saving. The read and remove calls take the user id alongside
 * the message ids.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 消息表 服务类
 * </p>
 *
 */
public interface MessageService extends IService<Message> {

    Map<String, String> getUnreadMessageCount(Long userId);

    boolean setMessageForRead(List<Long> messageIds, Long userId);

    boolean updateReadAll(Long userId);

    List<Message> getMessageList(Long userId, Long maxId);

    boolean removeMessageByIds(ArrayList<Long> messageIds, Long userId);

    boolean saveMessage(Message message);
}
