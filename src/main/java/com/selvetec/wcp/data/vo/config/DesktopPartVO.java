/*
 * Pairs the rendered HTML of one desktop portlet with its total record count, so a caller gets
 * both from one object.
 */
package com.selvetec.wcp.data.vo.config;

/**
 * 桌面栏目内容
 */
public class DesktopPartVO {
    private String content;//栏目HTML内容
    /**
     * This is a primitive long, so it reads 0 until it is set.
     */
    private long totalNum;//数据总条数

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public long getTotalNum() {
        return totalNum;
    }
    public void setTotalNum(long totalNum) {
        this.totalNum = totalNum;
    }
}
