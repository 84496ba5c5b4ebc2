/*
 * Lists the kinds of operation as constants named by their Chinese labels.
 */
package com.selvetec.wcp.common;

/**
 * 操作类型
 * 
 */
public enum OperateType {
	登录, 新增, 修改, 删除, 查看, 下载, 打印, 流程, 导入, 导出, 执行, 挂接, 系统操作_登录, 系统操作_新增, 系统操作_修改, 系统操作_删除, 安全操作_登录, 安全操作_新增, 安全操作_修改, 安全操作_删除, 审计操作_登录, 审计操作_导出
}
