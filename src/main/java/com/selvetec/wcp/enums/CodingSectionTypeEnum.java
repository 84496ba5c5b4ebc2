/*
 * Maps the five coding section types to string codes and display messages and converts between the
 * two in either direction, with ERROR as the shared fallback for any lookup that finds no match.
 */
package com.selvetec.wcp.enums;

public enum CodingSectionTypeEnum {

    //1 数据字典 、2 日期 、3 流水号、4取值范围、5 系统参数


    DICTIONARY("1", "数据字典"),
    DATE("2", "日期"),
    SERIAL("3", "流水号"),
    CONSTANT("4", "取值范围"),
    SYS_PARAM("5", "系统参数"),
    ERROR("error", "error");

    private String code;

    private String msg;

    CodingSectionTypeEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Scans every constant in turn. For example, getMsg("3") returns SERIAL's message, while
     * getMsg(null) or an unknown code returns "error" because equals never matches.
     */
    public static String getMsg(String code) {
        for (CodingSectionTypeEnum dataTableEnum : CodingSectionTypeEnum.values()) {
            if (dataTableEnum.getCode().equals(code)) {
                return dataTableEnum.getMsg();
            }
        }
        return ERROR.getMsg();
    }

    public static String getCode(String msg) {
        for (CodingSectionTypeEnum dataTableEnum : CodingSectionTypeEnum.values()) {
            if (dataTableEnum.getMsg().equals(msg)) {
                return dataTableEnum.getCode();
            }
        }
        return ERROR.getCode();
    }

    public String getCode() {
        return code;
    }

    public String getCodeStr() {
        return String.valueOf(code);
    }

    /**
     * Changes the code on the single shared enum constant, so every later lookup sees the new
     * value.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
