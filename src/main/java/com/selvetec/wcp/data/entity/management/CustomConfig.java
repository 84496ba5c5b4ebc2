/*
 * Maps one row of the sys_custom_config table through MyBatis-Plus. The row is a named
 * configuration entry that holds a string value. Its numeric id is generated by MyBatis-Plus on
 * insert when the id is null.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 自定义配置项，按配置名称（唯一）存取.
 *
 * @Title: CustomConfig
 */
@TableName(value = "sys_custom_config")
public class CustomConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 配置ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 配置名称
     */
    private String configName;
    /**
     * 配置内容
     */
    private String configValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigValue() {
        return configValue;
    }

    /**
     * The value is plain text, and any structure or type inside it is up to the reader. Nothing
     * here limits its length or rejects null.
     */
    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
