/*
 * MyBatis-Plus entity for table cnf_flow_fields_right_config: a named configuration bound to one
 * form by formId, with plain getters and setters and no logic.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 流程表单字段权限配置；其字段项存于 cnf_flow_fields_right_item（configId）
 *
 * @Title: FlowFieldsRightConfig
 */
@TableName(value = "cnf_flow_fields_right_config")
public class FlowFieldsRightConfig implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 配置ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long configId;
    /**
     * 配置名称
     */
    private String configName;
    /**
     * 表单ID
     */
    private Long formId;

    /**
     * configId is the key that item rows refer to; it stays null until set or until MyBatis-Plus's
     * ID_WORKER generator fills it on insert.
     */
    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }
}
