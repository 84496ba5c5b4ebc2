/*
 * Maps a row of sys_batch_download_detail through MyBatis-Plus, pairing a downloadId with a
 * moduleId, a keyId and a shoukong value. It holds only fields and accessors, with no logic.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("sys_batch_download_detail")
public class BatchDownloadDetail {
    /**
     * A null id is filled on insert with a generated 64-bit id.
     */
    @TableId(type = IdType.ID_WORKER)
    private Long detailId;
    /**
     * Nothing here checks that this value matches an existing row.
     */
    private Long downloadId;
    private Long moduleId;
    private Long keyId;
    private Long shoukong;

    public Long getDetailId() {
        return detailId;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Long getShoukong() {
        return shoukong;
    }

    public void setShoukong(Long shoukong) {
        this.shoukong = shoukong;
    }
}
