/*
 * Inserts two rows into a designed module's table, opens the export page, posts an export, and
 * reads the returned bytes back with Apache POI. The first sheet must hold the caption row and
 * then one row per record, in id order. A fresh module is designed before each test and its table
 * dropped after.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.selvetec.wcp.ContextTestBase;

import java.io.ByteArrayInputStream;

import javax.servlet.http.Cookie;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A designed module's list exported to an Excel workbook with the view's columns and every row. */
public class DataExportControllerTest extends ContextTestBase {

    private Cookie[] cookies;
    private TestModule module;

    @Before
    public void designModule() throws Exception {
        cookies = loginAdmin();
        module = new TestModule(mvc, cookies).design(null, null);
    }

    @After
    public void dropTable() {
        module.drop(jdbcTemplate);
    }

    @Test
    public void exportPageThenWorkbook() throws Exception {
        jdbcTemplate.update("insert into " + module.tableName + "(title, amount, total) values ('first', 1, '2'), ('second', 2, '4')");
        // The export page must carry the module's table name in its model.
        mvc.perform(get("/general/exportIndex").cookie(cookies).param("viewId", module.viewId.toString())
                .param("operationId", module.deleteOperationId.toString()))
                .andExpect(view().name("general/exportExcel")).andExpect(model().attribute("tableName", module.tableName));

        // Page and rows of 0 with sort on id ascending. The assertions below expect both rows,
        // with nothing cut off by paging.
        byte[] file = mvc.perform(post("/general/exportExcel").cookie(cookies).param("viewId", module.viewId.toString())
                .param("operationId", module.deleteOperationId.toString())
                .param("page", "0").param("rows", "0").param("sort", "id").param("order", "asc")
                .param("columnType", "0").param("fileType", "0")).andReturn().getResponse().getContentAsByteArray();
        // WorkbookFactory works out the workbook format from the bytes themselves.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(file))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Row 0 holds the caption of the view's first column.
            assertEquals("标题", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("first", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("second", sheet.getRow(2).getCell(0).getStringCellValue());
            // getLastRowNum is zero-based, so 2 means the caption row plus exactly two data rows.
            assertEquals(2, sheet.getLastRowNum());
        }
    }
}
