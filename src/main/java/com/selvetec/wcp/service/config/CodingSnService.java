package com.selvetec.wcp.service.config;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.CodingSection;
import com.selvetec.wcp.data.entity.config.CodingSn;

import java.util.List;
import java.util.Map;

public interface CodingSnService extends IService<CodingSn> {

    String getCodingSn(Long codingId, Map<String, Object> sysParams);

    /**
     * Two overloads. A raw codeFormat string returns a String, and a CodingSection list returns a
     * JSONObject. Both take sysParams.
     */
    String analysisCoding(String codeFormat, Map<String, Object> sysParams);

    JSONObject analysisCoding(List<CodingSection> codingSectionList, Map<String, Object> sysParams);

    String saveCodingSn(Long id, String codingValue, Map<String, Object> sysParams);

    List<String> showCodingSn(String codeFormat);

    int selectMaxSn(Long codingId);
}
