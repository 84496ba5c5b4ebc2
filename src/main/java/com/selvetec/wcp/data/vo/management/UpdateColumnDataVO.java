/*
 * Pairs a batch-update description with the ids of the records it should apply to.
 */
package com.selvetec.wcp.data.vo.management;

import java.util.List;

/**
 * 批量更新：更新方式及要更新的记录ID
 * (属性名 updateDate 为提交时使用的名称)
 */
public class UpdateColumnDataVO {
    /**
     * Submitted data binds to this field by name, so renaming the field or its accessors would
     * stop it from binding.
     */
    private BatchUpdateDataVO updateDate;
    private List<Long> idList;

    public BatchUpdateDataVO getUpdateDate() {
        return updateDate;
    }
    public void setUpdateDate(BatchUpdateDataVO updateDate) {
        this.updateDate = updateDate;
    }
    public List<Long> getIdList() {
        return idList;
    }
    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }
}
