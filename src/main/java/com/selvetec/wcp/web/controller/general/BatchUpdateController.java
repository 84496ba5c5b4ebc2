/*
 * Backs the batch edit page and the two AJAX calls it uses. updateIndex checks that the operation
 * exists and, when enabled, its permission, then renders general/batchUpdate with the view.
 * selectColumnList returns the columns that may be edited in bulk. save checks the operation again
 * against the table's module and permission, hands the change to IView.getBatchUpdate, and writes
 * one business log entry per id when that succeeds. Authorization failures in updateIndex and save
 * are thrown as UnauthorizedException, not returned as an AjaxResponse.
 */
package com.selvetec.wcp.web.controller.general;

import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.vo.management.BatchUpdateDataVO;
import com.selvetec.wcp.data.vo.management.UpdateColumnDataVO;
import com.selvetec.wcp.engine.view.IView;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/general")
public class BatchUpdateController {

//region 字段

    @Autowired
    private ViewService viewService;

    @Autowired
    private TableColumnService tableColumnService;

    @Autowired
    private TableService tableService;

    @Autowired
    private OperationService operationService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private IView iView;

    @Autowired
    private BusinessLogUtil businessLogUtil;
    private static final Logger logger = LoggerFactory.getLogger(BatchUpdateController.class);

    //endregion


    /**
     * 批量修改
     */
    @RequestMapping("/updateIndex")
    public ModelAndView updateIndex(Long operationId, Long viewId) throws UserFriendlyException{

        // Parameter problems surface as UserFriendlyException rather than as a JSON error.
        if (operationId == null) {
            throw new UserFriendlyException("参数错误！");
        }

        //检查权限
        Operation operation = operationService.getOperationById(operationId);
        if (operation == null) {
            throw new UserFriendlyException("操作不存在，请确认参数是否正确！");
        }

        // As in save, the permission is checked only when it is enabled and has a non-empty name.
        if (operation.getEnablePermission() != null && operation.getEnablePermission() == true) {
            String permissionName = operation.getPermissionName();
            if (permissionName != null && !permissionName.equals("")) {
                Subject currentUser = SecurityUtils.getSubject();
                if (!currentUser.isPermitted(permissionName)) {
                    throw new UnauthorizedException();
                }
            }
        }

        ModelAndView mv = new ModelAndView("general/batchUpdate");
        View view = viewService.getViewById(viewId);

        mv.addObject("view",view);

        return mv;
    }

    @RequestMapping("/selectColumnList")
    @ResponseBody
    @RequiresUser
    public Object selectColumnList(Long tableId, String tableName) {

        Table table = this.tableService.selectTable(tableName);
        List<TableColumn> columnList = this.tableColumnService.getColumnListByTableId(tableId);
        List<TableColumn> list = new ArrayList<TableColumn>();
        for (int i = 0; i < columnList.size(); i++) {
            TableColumn column = columnList.get(i);
            // A column is kept if it is not the primary key and its forbidBatchUpdate is "0", null
            // or empty; a column marked "1" is left out.
            if (!column.getColumnName().equals(table.getPrimaryKey()) && ("0".equals(column.getForbidBatchUpdate()) || StringUtils.isEmpty(column.getForbidBatchUpdate()) )) {
                list.add(column);
            }
        }
        return list;
    }

    @RequestMapping("/save")
    @ResponseBody
    @RequiresUser
    public Object save(@RequestBody UpdateColumnDataVO input,String tableName,Long operationId) {

        Table table = this.tableService.selectTable(tableName);
        //检查权限：与修改页相同的操作权限，且操作属于该表的模块
        Operation operation = operationId == null ? null : operationService.getOperationById(operationId);
        if (operation == null || table == null) {
            return new AjaxResponse(new ErrorInfo("操作不存在，请确认参数是否正确！"), Boolean.valueOf(false));
        }
        // These checks sit outside the try below, so an UnauthorizedException leaves the method
        // instead of becoming a failure response.
        if (!operation.getModuleId().equals(table.getModuleId())) {
            throw new UnauthorizedException();
        }
        if (operation.getEnablePermission() != null && operation.getEnablePermission() == true) {
            String permissionName = operation.getPermissionName();
            if (permissionName != null && !permissionName.equals("")) {
                if (!SecurityUtils.getSubject().isPermitted(permissionName)) {
                    throw new UnauthorizedException();
                }
            }
        }
        BatchUpdateDataVO updateData = input.getUpdateDate();
        List<Long> idList = input.getIdList();

        // The client sends the literal 空 to mean an empty value; it is turned into "" for both the
        // new value and the replace data.
        if ("空".equals(updateData.getUpdateVlaue())) {
            updateData.setUpdateVlaue("");
        }
        if ("空".equals(updateData.getReplaceData())) {
            updateData.setReplaceData("");
        }
        try {
            // A false result means nothing is logged and the caller gets 保存失败.
            boolean flag = this.iView.getBatchUpdate(table, updateData, idList, tableName);
            if (flag) {
                // Each id is logged only after the whole batch update has succeeded, with
                // updateData recorded as the detail.
                for (Long id : idList) {
                    businessLogUtil.Info(table.getModuleId(), table.getModuleName(), id, OperateType.修改.toString(), "修改业务数据", "", updateData);

                }
                // On success the response body carries the Table itself.
                return new AjaxResponse(table);
            }
            return new AjaxResponse(new ErrorInfo("保存失败！"), Boolean.valueOf(false));
        } catch (Exception e) {
            // Exceptions from the update or from logging become a failure response with the
            // exception message.
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), Boolean.valueOf(false));
        }
    }
}
