/*
 * Builds a fixed catalogue of eighteen built-in Operation records once, when the class is
 * initialised, and hands out that same list through getOperationList. Each record gets an internal
 * Sys name, a Chinese caption, a position code of "0" or "1", an icon class and a css class. The
 * records are then appended in a display order that differs from the order they were built in. No
 * method here changes the list after the static block, so its content depends only on this file
 * unless a caller edits it.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.data.entity.config.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; everything lives in the static list below.
 */
public class SystemOperations {
    /**
     * The eighteen built-in operations, in the order callers receive them; final fixes only the
     * reference, and the ArrayList behind it can still be changed.
     */
    private static final List<Operation> operationList;

    static {
        // Runs once, under the JVM's class-initialisation lock, so every caller of
        // getOperationList sees the list only after all eighteen entries have been added.
        operationList = new ArrayList<>();
        //新增
        Operation operAdd = new Operation();
        // Every operationName starts with Sys and no two entries share one, so the name alone
        // identifies an entry; icons and css values do repeat.
        operAdd.setOperationName("SysAdd");
        operAdd.setDisplayName("新增");
        // All eighteen entries set enableSystemOperation to true and moduleName to 系统操作; only
        // name, caption, position, icon and css differ between them.
        operAdd.setEnableSystemOperation(true);
        // Position is stored as a string code: twelve entries use "0" and six use "1" (save, save
        // and add, copy and add, print, previous, next).
        operAdd.setOperationPosition("0");
        operAdd.setModuleName("系统操作");
        // Icon and css are stored as whole class-name strings, so one value may carry several
        // space-separated classes.
        operAdd.setOperationIcon("fa fa-plus");
        operAdd.setOperationCss("pt-btn-primary");
        //删除
        Operation operDelete = new Operation();
        operDelete.setOperationName("SysDelete");
        operDelete.setDisplayName("删除");
        operDelete.setEnableSystemOperation(true);
        operDelete.setOperationPosition("0");
        operDelete.setModuleName("系统操作");
        operDelete.setOperationIcon("fa fa-trash-o");
        operDelete.setOperationCss("pt-btn-danger");
        //批量修改
        Operation operUpdate = new Operation();
        operUpdate.setOperationName("SysUpdate");
        operUpdate.setDisplayName("批量修改");
        operUpdate.setEnableSystemOperation(true);
        operUpdate.setOperationPosition("0");
        operUpdate.setModuleName("系统操作");
        operUpdate.setOperationIcon("fa fa-plus-square");
        // Batch update is the only entry whose css holds two classes, pt-btn and pt-btn-success;
        // every other entry gives one.
        operUpdate.setOperationCss("pt-btn pt-btn-success");
        //导入
        Operation operImport = new Operation();
        operImport.setOperationName("SysImport");
        operImport.setDisplayName("导入");
        operImport.setEnableSystemOperation(true);
        operImport.setOperationPosition("0");
        operImport.setModuleName("系统操作");
        operImport.setOperationIcon("fa fa-upload");
        operImport.setOperationCss("pt-btn-info");
        //导出
        Operation operExport = new Operation();
        operExport.setOperationName("SysExport");
        operExport.setDisplayName("导出");
        operExport.setEnableSystemOperation(true);
        operExport.setOperationPosition("0");
        operExport.setModuleName("系统操作");
        operExport.setOperationIcon("fa fa-download");
        operExport.setOperationCss("pt-btn-info");
        //报表打印
        Operation operReportPrinting = new Operation();
        operReportPrinting.setOperationName("SysReportPrinting");
        operReportPrinting.setDisplayName("报表打印");
        operReportPrinting.setEnableSystemOperation(true);
        operReportPrinting.setOperationPosition("0");
        operReportPrinting.setModuleName("系统操作");
        operReportPrinting.setOperationIcon("fa fa-map-o");
        operReportPrinting.setOperationCss("pt-btn-purple");
        //组合查询
        Operation operCombinationQuery = new Operation();
        operCombinationQuery.setOperationName("SysCombinationQuery");
        operCombinationQuery.setDisplayName("组合查询");
        operCombinationQuery.setEnableSystemOperation(true);
        operCombinationQuery.setOperationPosition("0");
        operCombinationQuery.setModuleName("系统操作");
        operCombinationQuery.setOperationIcon("fa fa-search");
        operCombinationQuery.setOperationCss("pt-btn-primary");
        //高级查询
        Operation operAdvancedQuery = new Operation();
        operAdvancedQuery.setOperationName("SysAdvancedQuery");
        operAdvancedQuery.setDisplayName("高级查询");
        operAdvancedQuery.setEnableSystemOperation(true);
        operAdvancedQuery.setOperationPosition("0");
        operAdvancedQuery.setModuleName("系统操作");
        operAdvancedQuery.setOperationIcon("fa fa-search-plus");
        operAdvancedQuery.setOperationCss("pt-btn-primary");
        //保存
        Operation operSave = new Operation();
        operSave.setOperationName("SysSave");
        operSave.setDisplayName("保存");
        operSave.setEnableSystemOperation(true);
        // From save through next, the six entries built here all switch position to "1".
        operSave.setOperationPosition("1");
        operSave.setModuleName("系统操作");
        operSave.setOperationIcon("fa fa-save");
        operSave.setOperationCss("pt-btn-primary");
        //保存并增加
        Operation operSaveAndAdd = new Operation();
        operSaveAndAdd.setOperationName("SysSaveAndAdd");
        operSaveAndAdd.setDisplayName("保存并新增");
        operSaveAndAdd.setEnableSystemOperation(true);
        operSaveAndAdd.setOperationPosition("1");
        operSaveAndAdd.setModuleName("系统操作");
        operSaveAndAdd.setOperationIcon("fa fa-plus");
        // Reuses the fa fa-plus icon of SysAdd, so entries cannot be told apart by icon;
        // operationName is what distinguishes them.
        operSaveAndAdd.setOperationCss("pt-btn-primary");
        //复制并增加
        Operation operCopyAndAdd = new Operation();
        operCopyAndAdd.setOperationName("SysCopyAndAdd");
        operCopyAndAdd.setDisplayName("复制并新增");
        operCopyAndAdd.setEnableSystemOperation(true);
        operCopyAndAdd.setOperationPosition("1");
        operCopyAndAdd.setModuleName("系统操作");
        operCopyAndAdd.setOperationIcon("fa fa-copy");
        operCopyAndAdd.setOperationCss("pt-btn-primary");
        //打印
        Operation operPrinting = new Operation();
        operPrinting.setOperationName("SysPrinting");
        operPrinting.setDisplayName("打印");
        operPrinting.setEnableSystemOperation(true);
        operPrinting.setOperationPosition("1");
        operPrinting.setModuleName("系统操作");
        operPrinting.setOperationIcon("fa fa-print");
        operPrinting.setOperationCss("pt-btn-info");
        //上一条
        Operation operLastData = new Operation();
        operLastData.setOperationName("SysLastData");
        operLastData.setDisplayName("上一条");
        operLastData.setEnableSystemOperation(true);
        operLastData.setOperationPosition("1");
        operLastData.setModuleName("系统操作");
        operLastData.setOperationIcon("fa fa-hand-o-left");
        operLastData.setOperationCss("pt-btn-primary");
        //下一条
        Operation operNextData = new Operation();
        operNextData.setOperationName("SysNextData");
        operNextData.setDisplayName("下一条");
        operNextData.setEnableSystemOperation(true);
        operNextData.setOperationPosition("1");
        operNextData.setModuleName("系统操作");
        operNextData.setOperationIcon("fa fa-hand-o-right");
        operNextData.setOperationCss("pt-btn-primary");

        //批量下载
        Operation operBatchDownloadAttach = new Operation();
        // The four batch-download variants share icon fa fa-download and css pt-btn-primary and
        // differ only by name and caption; they go back to position "0".
        operBatchDownloadAttach.setOperationName("SysBatchDownloadAttach");
        operBatchDownloadAttach.setDisplayName("批量下载");
        operBatchDownloadAttach.setEnableSystemOperation(true);
        operBatchDownloadAttach.setOperationPosition("0");
        operBatchDownloadAttach.setModuleName("系统操作");
        operBatchDownloadAttach.setOperationIcon("fa fa-download");
        operBatchDownloadAttach.setOperationCss("pt-btn-primary");
        //批量下载主件附件
        Operation operBatchDownloadMainAttach = new Operation();
        operBatchDownloadMainAttach.setOperationName("SysBatchDownloadMainAttach");
        operBatchDownloadMainAttach.setDisplayName("批量下载(主件)");
        operBatchDownloadMainAttach.setEnableSystemOperation(true);
        operBatchDownloadMainAttach.setOperationPosition("0");
        operBatchDownloadMainAttach.setModuleName("系统操作");
        operBatchDownloadMainAttach.setOperationIcon("fa fa-download");
        operBatchDownloadMainAttach.setOperationCss("pt-btn-primary");
        //批量下载带水印附件
        Operation opeBatchDownloadAttachWithMark = new Operation();
        opeBatchDownloadAttachWithMark.setOperationName("SysBatchDownloadAttachWithMark");
        opeBatchDownloadAttachWithMark.setDisplayName("批量下载(带水印)");
        opeBatchDownloadAttachWithMark.setEnableSystemOperation(true);
        opeBatchDownloadAttachWithMark.setOperationPosition("0");
        opeBatchDownloadAttachWithMark.setModuleName("系统操作");
        opeBatchDownloadAttachWithMark.setOperationIcon("fa fa-download");
        opeBatchDownloadAttachWithMark.setOperationCss("pt-btn-primary");
        //批量下载主件附件并带水印
        Operation operBatchDownloadMainAttachWithMark = new Operation();
        operBatchDownloadMainAttachWithMark.setOperationName("SysBatchDownloadMainAttachWithMark");
        operBatchDownloadMainAttachWithMark.setDisplayName("批量下载(主件且带水印)");
        operBatchDownloadMainAttachWithMark.setEnableSystemOperation(true);
        operBatchDownloadMainAttachWithMark.setOperationPosition("0");
        operBatchDownloadMainAttachWithMark.setModuleName("系统操作");
        operBatchDownloadMainAttachWithMark.setOperationIcon("fa fa-download");
        operBatchDownloadMainAttachWithMark.setOperationCss("pt-btn-primary");

        //组合查询，高级查询，新增，删除，导入，导出，批量修改，报表打印
        operationList.add(operCombinationQuery);
        // List order is set by these add calls, not by build order: the two query entries come
        // first, then add, delete, import, export, batch update and report printing, all with
        // position "0".
        operationList.add(operAdvancedQuery);
        operationList.add(operAdd);
        operationList.add(operDelete);
        operationList.add(operImport);
        operationList.add(operExport);
        operationList.add(operUpdate);
        operationList.add(operReportPrinting);
        //保存，保存并增加，复制并增加，打印，上一条，下一条
        operationList.add(operSave);
        operationList.add(operSaveAndAdd);
        operationList.add(operCopyAndAdd);
        operationList.add(operPrinting);
        operationList.add(operLastData);
        operationList.add(operNextData);
        // The four batch-download entries are appended after the position "1" block, so the twelve
        // position "0" entries fall into two runs: indexes 0 to 7 and 14 to 17.
        operationList.add(operBatchDownloadAttach);
        operationList.add(operBatchDownloadMainAttach);
        operationList.add(opeBatchDownloadAttachWithMark);
        operationList.add(operBatchDownloadMainAttachWithMark);
    }

    /**
     * Returns the shared list itself rather than a copy, so a caller that adds, removes or edits
     * an entry changes what every later caller gets.
     */
    public static List<Operation> getOperationList() {
        return operationList;
    }
}
