/*
 * Stores one configuration object per class as XML text in a CustomConfig record named after the
 * class's simple name. getConfigObj looks the record up and turns its XML back into the class;
 * setConfigObj turns an object into XML and saves it under that name. Two classes with the same
 * simple name in different packages therefore read and write the same record.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.data.entity.management.CustomConfig;
import com.selvetec.wcp.service.management.CustomConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 配置对象的存取：对象以 JAXB XML 的形式保存在 sys_custom_config 中，配置名称为对象类的简单类名（如 "SystemConfig"）。
 */
@Component("customConfigUtil")
public class CustomConfigUtil {

    @Autowired
    private CustomConfigService customConfigService;

    /**
     * 读取 clazz 对应的配置对象，未保存过时返回 null
     */
    public <T> T getConfigObj(Class<T> clazz) {
        CustomConfig customConfig = customConfigService.getCustomConfigByConfigName(clazz.getSimpleName());
        // A missing record, a null value and an empty value all give null, so a caller cannot tell
        // them apart.
        if (customConfig == null || customConfig.getConfigValue() == null || customConfig.getConfigValue().isEmpty()) {
            return null;
        }
        return JaxbUtil.convertToJavaBean(customConfig.getConfigValue(), clazz);
    }

    /**
     * 保存配置对象（整个对象替换已保存的内容），没有时新增
     */
    public void setConfigObj(Object configObj) {
        String configName = configObj.getClass().getSimpleName();
        CustomConfig stored = customConfigService.getCustomConfigByConfigName(configName);
        // A new object rather than the one read above, which may be the instance held in
        // customConfigCache.
        CustomConfig customConfig = new CustomConfig();
        if (stored != null) {
            // Only the stored id is carried over; the name and the value are set fresh below.
            customConfig.setId(stored.getId());
        }
        customConfig.setConfigName(configName);
        // The whole object is written, so a field left null in configObj replaces what was saved
        // before.
        customConfig.setConfigValue(JaxbUtil.convertToXml(configObj));
        customConfigService.saveOrUpdateCustomConfig(customConfig);
    }
}
