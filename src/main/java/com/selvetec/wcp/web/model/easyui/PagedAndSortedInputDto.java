/*
 * Adds the sort column and direction sent by the easyui grid to the page and row count of
 * PagedInputDto; both stay null when they are not sent.
 */
package com.selvetec.wcp.web.model.easyui;

/**
 * 分页及排序参数（easyui 传入的 sort、order）
 */
public class PagedAndSortedInputDto extends PagedInputDto {
    private String sort;//排序字段

    private String order;//排序方向：asc/desc

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
