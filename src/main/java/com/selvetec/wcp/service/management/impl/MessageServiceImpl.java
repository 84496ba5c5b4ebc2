/*
 * Handles a user's messages. Unread counts are cached per user in messageCache, and every method
 * here that changes messages evicts the affected user's entry so that the next count is
 * recomputed. Reads of the message list itself go straight to the database.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.MessageMapper;
import com.selvetec.wcp.data.entity.management.Message;
import com.selvetec.wcp.service.management.MessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 消息表 服务实现类
 * </p>
 *
 */
@Service
public class MessageServiceImpl extends ServiceImpl<MessageMapper, Message> implements MessageService{

	@Override
    @Cacheable(value = "messageCache", key ="#userId")
    public Map<String, String>getUnreadMessageCount(Long userId){
        return baseMapper.getUnreadMessageCount(userId);
    }

	
    @Override
    @CacheEvict(value = "messageCache", key ="#userId")
    public boolean setMessageForRead(List<Long> idList,Long userId) {
        UpdateWrapper<Message> updateWrapper = new UpdateWrapper<Message>();
        updateWrapper.set("is_read", 1);
        // The update matches message ids only; userId picks the cache entry to evict and does not
        // limit which rows change.
        updateWrapper.in("message_id",idList.toArray());
        // Already-read rows are skipped, so update returns false when every listed message was
        // already read.
        updateWrapper.eq("is_read", 0);
        return super.update(updateWrapper);
    }

    @CacheEvict(value = "messageCache", key ="#userId")
    @Override
    public boolean updateReadAll(Long userId) {
        UpdateWrapper<Message> updateWrapper = new UpdateWrapper<Message>();
        updateWrapper.set("is_read", 1);
        updateWrapper.eq("receive_user_id", userId);
        updateWrapper.eq("is_read", 0);
        return update(updateWrapper);
    }

	@Override
	public List<Message> getMessageList(Long userId, Long maxId) {
       	QueryWrapper<Message> queryWrapper = new QueryWrapper<Message>();
    	queryWrapper.eq("receive_user_id", userId);
    	queryWrapper.eq("is_read", 0);
        // Returns only unread messages with an id above maxId, so a caller gets just those newer
        // than the last id it has; no order is set.
        queryWrapper.gt("message_id",maxId);
        List<Message> messageList=list(queryWrapper);
        return messageList;
	}

	@Override
	@CacheEvict(value = "messageCache", key ="#userId")
	public boolean removeMessageByIds(ArrayList<Long> idList, Long userId) {
		return removeByIds(idList);
	}
	
	/**
	 * The cache key comes from the message's receiveUserId, so the recipient's unread count is
	 * refreshed.
	 */
	@Override
	@CacheEvict(value = "messageCache", key ="#message.receiveUserId")
	public boolean saveMessage(Message message) {
		return saveOrUpdate(message);
	}

}
