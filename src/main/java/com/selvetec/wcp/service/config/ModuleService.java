package com.selvetec.wcp.service.config;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Module;

import java.util.List;

public interface ModuleService extends IService<Module> {
    Boolean deleteModuleById(Long id);

    Boolean saveModule(Module module);

    Module getByIdModule(Long id);

    List<Module> getAppModeule();

    String exportConfigData(Long moduleId);

    /**
     * Config data and import options arrive as separate JSONObjects. Export and import both return a
     * String.
     */
    String importConfigData(Long moduleId, JSONObject configData, JSONObject optionJson);
}
