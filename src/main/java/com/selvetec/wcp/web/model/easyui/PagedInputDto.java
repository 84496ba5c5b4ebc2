/*
 * Page number and page size from the easyui grid; being ints, both read 0 when omitted, and
 * callers must handle that.
 */
package com.selvetec.wcp.web.model.easyui;

/**
 * 分页参数（easyui 传入的 page、rows），未传时为 0
 */
public class PagedInputDto {
    private int page;//当前页，从 1 开始

    private int rows;//每页条数

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
