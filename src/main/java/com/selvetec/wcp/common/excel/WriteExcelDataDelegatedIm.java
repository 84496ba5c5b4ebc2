/*
 * Fills rows of a streaming POI sheet from either a list of maps or a fastjson array, one record
 * per row and one column per entry of fieldName. Both overloads run the same loop: sheet row i
 * reads record i-1, each column looks up its field name in that record, and the cell type follows
 * the value's runtime class.
 */
package com.selvetec.wcp.common.excel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.common.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.springframework.util.CollectionUtils;

/**
 * @description 写excel数据代理实现
 */
public class WriteExcelDataDelegatedIm implements WriteExcelDataDelegated {
    @Override
    public void writeExcelData(SXSSFSheet eachSheet, Integer startRowCount, Integer endRowCount, String[] fieldName, List<Map<String, Object>> list) throws Exception {
        // A null or empty list writes nothing, not even empty rows.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (int i = startRowCount; i <= endRowCount; i++) {
            //创建行
            SXSSFRow eachDataRow = eachSheet.createRow(i);
            // Row i holds record i-1, so with startRowCount 1, endRowCount 3 and two records, rows
            // 1 and 2 are filled and row 3 is created empty before the method returns.
            if (i-1>=list.size()){
                return;
            }
            Map<String, Object> valueMap = list.get(i-1);
            // A missing or null field becomes the empty string and so lands in the text branch.
            for (int j = 0; j < fieldName.length; j++) {
                //如 姓名 id
                Object value = valueMap.get(fieldName[j])==null?"":valueMap.get(fieldName[j]);
                // Only Integer values become numeric cells; Long, Double, BigDecimal and the like
                // are written as their toString text, and dates as the string DateUtils.getString
                // returns.
                if ((value instanceof Integer)) {
                    eachDataRow.createCell(j).setCellValue(Integer.valueOf(value.toString()));
                } else if (value instanceof Date) {
                    eachDataRow.createCell(j).setCellValue(DateUtils.getString(value));
                } else {
                    eachDataRow.createCell(j).setCellValue(value.toString());
                }
            }
        }
    }

    @Override
    public void writeExcelData(SXSSFSheet eachSheet, Integer startRowCount, Integer endRowCount, String[] fieldName, JSONArray list) throws Exception {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (int i = startRowCount; i <= endRowCount; i++) {
            //创建行
            SXSSFRow eachDataRow = eachSheet.createRow(i);
            if (i-1>=list.size()){
                return;
            }
            // Record i-1 is read as a JSONObject; the row and cell rules match the map overload.
            JSONObject valueMap = list.getJSONObject(i-1);
            for (int j = 0; j < fieldName.length; j++) {
                //如 姓名 id
                Object value = valueMap.get(fieldName[j])==null?"":valueMap.get(fieldName[j]);
                if ((value instanceof Integer)) {
                    eachDataRow.createCell(j).setCellValue(Integer.valueOf(value.toString()));
                } else if (value instanceof Date) {
                    eachDataRow.createCell(j).setCellValue(DateUtils.getString(value));
                } else {
                    eachDataRow.createCell(j).setCellValue(value.toString());
                }
            }
        }
    }
}
