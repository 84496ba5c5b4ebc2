/*
 * Serves user records, their role and permission names, and user listings, passing queries on to
 * the mapper. Lookups by id and by name share the userCache cache, keyed by the id or by the user
 * name. Every method that writes evicts both keys, so neither cached copy survives the change. For
 * this reason updateUserInfo needs the id and name of the user that its wrapper updates, because
 * the wrapper itself is not used for eviction.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.UserMapper;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.UserService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

/**
 * 用户服务接口实现
 *
 */
@Service
public class UserServiceImpl extends ServiceImpl<UserMapper, User> implements UserService {

    @Override
    public Set<String> getRoles(String userName) {
        return baseMapper.getRoles(userName);
    }

    @Override
    public Set<String> getPermissions(String userName) {
        return baseMapper.getPermissions(userName);
    }

    @Override
    public List<User> selectUserPage(Map<String, Object> map) {
        return baseMapper.selectUserPage(map);
    }

    @Override
    public List<User> selectUserList(Map<String, Object> map) {
        return baseMapper.selectUserList(map);
    }

    @Override
    public Integer selectUserCount(Map<String, Object> map) {
        return baseMapper.selectUserCount(map);
    }

    @Override
    @Cacheable(value = "userCache", key = "#userId")
    public User getUserById(Long userId) {
        return getById(userId);
    }

    @Override
    @Cacheable(value = "userCache", key = "#userName")
    public User getUserByName(String userName) {
        // getOne here uses its throwing form, so two users with the same name raise an exception
        // instead of returning the first.
        return getOne(new QueryWrapper<User>().eq("user_name", userName));
    }

    @Override
    @Caching(evict = {
            @CacheEvict(value = "userCache", key = "#user.userId"),
            @CacheEvict(value = "userCache", key = "#user.userName")
    })
    public boolean saveUser(User user) {
        // saveOrUpdate inserts when the user has no id or no matching row and updates otherwise;
        // the evicted keys are the id and name on the object passed in.
        return saveOrUpdate(user);
    }

    @Override
    @Caching(evict = {
            @CacheEvict(value = "userCache", key = "#userId"),
            @CacheEvict(value = "userCache", key = "#userName")
    })
    public boolean updateUserInfo(UpdateWrapper<User> updateWrapper, long userId, String userName) {
        // userId and userName serve only as cache keys; the wrapper alone defines which rows
        // change and how.
        return update(updateWrapper);
    }

     @Override
     @Caching(evict = {
                  @CacheEvict(value = "userCache", key = "#user.userId"),
                  @CacheEvict(value = "userCache", key = "#user.userName")
          })
     public boolean deleteUser(User user){
         // Only the id drives the deletion; the name on the object must be the current one for its
         // cache entry to be evicted.
         return removeById(user.getUserId());
     }

}
