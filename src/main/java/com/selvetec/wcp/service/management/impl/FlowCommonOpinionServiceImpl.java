/*
 * Saves a user's common flow opinion, keeping at most one default per creator. When the saved
 * opinion is marked default, all of that creator's opinions are first reset to non-default, and
 * the insert or update then sets this one as the only default.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowCommonOpinionMapper;
import com.selvetec.wcp.data.entity.management.FlowCommonOpinion;
import com.selvetec.wcp.service.management.FlowCommonOpinionService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程常用意见 服务实现类
 * </p>
 *
 */
@Service
public class FlowCommonOpinionServiceImpl extends ServiceImpl<FlowCommonOpinionMapper, FlowCommonOpinion> implements FlowCommonOpinionService {

    /**
     * 保存常用意见配置
     *
     * @param flowCommonOpinion
     */
    @Override
    public boolean saveOpinion(FlowCommonOpinion flowCommonOpinion) {
        // Comparing with Integer.valueOf(1) avoids a NullPointerException when isDefault is null,
        // which is treated as not default.
        if (Integer.valueOf(1).equals(flowCommonOpinion.getIsDefault())) {
            //先清除默认意见
            UpdateWrapper<FlowCommonOpinion> clearDefaultWrapper = new UpdateWrapper<>();
            // Resets by create_user_id, so other users' defaults are untouched.
            clearDefaultWrapper.eq("create_user_id", flowCommonOpinion.getCreateUserId());
            clearDefaultWrapper.set("is_default", 0);
            // A null entity means only the columns given through set are updated.
            this.getBaseMapper().update(null, clearDefaultWrapper);
        }
        // No ID means a new opinion, so it is inserted; otherwise the existing row is updated by
        // ID. Either way, the result is true only if a row was affected.
        if (flowCommonOpinion.getId() == null) {
            return this.getBaseMapper().insert(flowCommonOpinion) > 0;
        } else {
            return this.getBaseMapper().updateById(flowCommonOpinion) > 0;
        }
    }
}
