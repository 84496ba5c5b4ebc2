/*
 * Builds an xlsx workbook with Apache POI's streaming SXSSF writer and sends it as a download on
 * the response of the request Spring has bound to the current thread. exportExcelToWebsite splits
 * the main rows into sheets of at most PER_SHEET_ROW_COUNT rows, then adds one sheet per subtab
 * entry. Each sheet goes through writeSheet, which writes a bold title row and hands the data rows
 * to a WriteExcelDataDelegatedIm instance. All sheet names pass through uniqueSheetName against
 * one shared set. Response headers are set only after every sheet exists; then the workbook is
 * written and its temporary files disposed.
 */
package com.selvetec.wcp.common.excel;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @description 导出 Excel（xlsx，SXSSF 流式写入）到当前请求的响应
 */
public class PoiUtil {

    /** Data rows per sheet; a larger export continues on further sheets ("name", "name2", ...). */
    public static final int PER_SHEET_ROW_COUNT = 1000000;

    /** Rows kept in memory by SXSSF before they are flushed to its temporary file. */
    private static final int ROW_ACCESS_WINDOW = 1000;

    private PoiUtil() {
    }

    /**
     * 下载文件名编码：Firefox 用 RFC 2047（=?UTF-8?B?...?=），其他浏览器用 UTF-8 的 URL 编码（空格为 %20）
     */
    public static String encodeDownloadFilename(String fileName, String agent) {
        // A null agent skips this branch, and the match ignores case, so any agent containing
        // "Firefox" gets the encoded-word form.
        if (agent != null && agent.toLowerCase().contains("firefox")) {
            return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(fileName.getBytes(StandardCharsets.UTF_8)) + "?=";
        }
        // Only spaces change here, because a literal "+" is already encoded as "%2B": "a b.xlsx"
        // becomes "a+b.xlsx" and then "a%20b.xlsx".
        return URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * 把数据导出为 "fileName.xlsx" 写到当前请求的响应（写完关闭响应输出流）。
     *
     * @param totalRowCount  数据总行数（按实际传入的 dataList 写出）
     * @param fileName       文件名（不含扩展名）
     * @param columnTitle    表头
     * @param fieldName      与表头对应的字段名
     * @param dataList       数据
     * @param subtabDataList 子表数据，可为 null；每项含 subtabName、columnTitle、fieldName、dataList，各写一个工作表
     * @param sheetName      主数据工作表名
     */
    @SuppressWarnings("unchecked")
    public static void exportExcelToWebsite(Integer totalRowCount, String fileName, String[] columnTitle, String[] fieldName,
                                            List<Map<String, Object>> dataList, List<Map<String, Object>> subtabDataList,
                                            String sheetName) throws Exception {
        // Throws IllegalStateException when no request is bound to the current thread, so this
        // works only on a request-handling thread.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = attributes.getRequest();
        HttpServletResponse response = attributes.getResponse();

        // At most 1000 rows per sheet stay in memory; older rows move to a temporary file and can
        // no longer be read back.
        SXSSFWorkbook workbook = new SXSSFWorkbook(ROW_ACCESS_WINDOW);
        try {
            CellStyle titleStyle = workbook.createCellStyle();
            Font titleFont = workbook.createFont();
            titleFont.setBold(true);
            titleStyle.setFont(titleFont);

            // Holds the lower-cased names of all sheets created so far; main and subtab sheets
            // share it, so no two names collide.
            Set<String> usedNames = new HashSet<>();
            WriteExcelDataDelegated writer = new WriteExcelDataDelegatedIm();
            List<Map<String, Object>> rows = dataList == null ? new ArrayList<>() : dataList;
            // Ceiling division with a floor of one sheet: 2,500,000 rows give 3 sheets, and 0 rows
            // give 1 sheet holding only titles.
            int sheetCount = Math.max(1, (rows.size() + PER_SHEET_ROW_COUNT - 1) / PER_SHEET_ROW_COUNT);
            for (int s = 0; s < sheetCount; s++) {
                String name = (sheetName == null || sheetName.isEmpty() ? "Sheet" : sheetName) + (s == 0 ? "" : String.valueOf(s + 1));
                // A view, not a copy: for s = 2 of 2,500,000 rows it spans indices 2,000,000 to
                // 2,499,999.
                List<Map<String, Object>> part = rows.subList(s * PER_SHEET_ROW_COUNT, Math.min(rows.size(), (s + 1) * PER_SHEET_ROW_COUNT));
                writeSheet(workbook, writer, uniqueSheetName(name, usedNames), titleStyle, columnTitle, fieldName, part);
            }
            if (subtabDataList != null) {
                for (Map<String, Object> subtab : subtabDataList) {
                    Object subtabName = subtab.get("subtabName");
                    // The map values are cast unchecked, so a columnTitle or fieldName that is not
                    // a String[] fails with ClassCastException. A missing subtabName falls back to
                    // "Sheet", which becomes "Sheet(2)" when the main sheet already took that
                    // name.
                    writeSheet(workbook, writer, uniqueSheetName(subtabName == null ? "Sheet" : subtabName.toString(), usedNames),
                            titleStyle, (String[]) subtab.get("columnTitle"), (String[]) subtab.get("fieldName"),
                            (List<Map<String, Object>>) subtab.get("dataList"));
                }
            }

            // Headers are set only after all sheets are built, so a failure while building leaves
            // the response untouched; reset also drops anything already buffered.
            response.reset();
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("UTF-8");
            response.setHeader("Content-Disposition", "attachment;filename="
                    + encodeDownloadFilename(fileName + ".xlsx", request.getHeader("User-Agent")));
            OutputStream out = response.getOutputStream();
            workbook.write(out);
            out.flush();
            out.close();
        } finally {
            // Runs in finally, so the temporary files SXSSF wrote are deleted even when writing
            // fails.
            workbook.dispose();
            workbook.close();
        }
    }

    private static void writeSheet(SXSSFWorkbook workbook, WriteExcelDataDelegated writer, String sheetName, CellStyle titleStyle,
                                   String[] columnTitle, String[] fieldName, List<Map<String, Object>> rows) throws Exception {
        SXSSFSheet sheet = workbook.createSheet(sheetName);
        SXSSFRow titleRow = sheet.createRow(0);
        // With a null columnTitle, row 0 is still created but left empty, so data still starts at
        // row 1.
        if (columnTitle != null) {
            for (int i = 0; i < columnTitle.length; i++) {
                titleRow.createCell(i).setCellValue(columnTitle[i]);
                titleRow.getCell(i).setCellStyle(titleStyle);
            }
        }
        // With null or empty rows, or a null fieldName, the sheet keeps only its title row.
        if (rows != null && !rows.isEmpty() && fieldName != null) {
            // Sheet row i holds rows.get(i - 1), under the title row.
            writer.writeExcelData(sheet, 1, rows.size(), fieldName, rows);
        }
    }

    /** Excel's sheet-name rules (at most 31 characters, no []:*?/\), unique in the workbook. */
    private static String uniqueSheetName(String name, Set<String> usedNames) {
        String safe = WorkbookUtil.createSafeSheetName(name);
        String candidate = safe;
        // add returns false for a name already taken, ignoring case, and suffixes then count up
        // from 2: "Data" gives "Data(2)", then "Data(3)".
        for (int i = 2; !usedNames.add(candidate.toLowerCase()); i++) {
            String suffix = "(" + i + ")";
            // Trims the base so the result stays within 31 characters: a 31-character name with
            // "(2)" keeps its first 28 characters.
            candidate = (safe.length() + suffix.length() > 31 ? safe.substring(0, 31 - suffix.length()) : safe) + suffix;
        }
        return candidate;
    }
}
