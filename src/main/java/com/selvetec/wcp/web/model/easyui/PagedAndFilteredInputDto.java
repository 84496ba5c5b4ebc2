/*
 * Paging input from PagedInputDto extended with a free-text searchText and a customSql string;
 * both are plain holders and stay null when not supplied.
 */
package com.selvetec.wcp.web.model.easyui;

public class PagedAndFilteredInputDto extends PagedInputDto {
    private String searchText;

    private String customSql;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getCustomSql() {
        return customSql;
    }

    public void setCustomSql(String customSql) {
        this.customSql = customSql;
    }
}
