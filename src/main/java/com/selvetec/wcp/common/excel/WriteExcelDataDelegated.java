package com.selvetec.wcp.common.excel;

import com.alibaba.fastjson.JSONArray;

import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.streaming.SXSSFSheet;

/**
 * @description 写excel数据代理：把数据写入工作表的第 startRowCount 到 endRowCount 行（含两端），
 * 第 i 行取数据的第 i-1 条，fieldName 为各列取值的字段名
 */
public interface WriteExcelDataDelegated {

    void writeExcelData(SXSSFSheet eachSheet, Integer startRowCount, Integer endRowCount, String[] fieldName, List<Map<String, Object>> list) throws Exception;

    void writeExcelData(SXSSFSheet eachSheet, Integer startRowCount, Integer endRowCount, String[] fieldName, JSONArray list) throws Exception;
}
