/*
 * Serves the edit pages for per-record file permissions and saves a FilePermission header row plus
 * FilePermissionDetail rows, one row for each granted object and permission type. Each save reads
 * six pairs of semicolon-separated id and name strings from the posted entity, one pair for each
 * permission type code "0", "1", "2", "3", "5" and "6". addDetailList turns each entry into a
 * detail row that carries the header's id, module, table and key. The single save creates a
 * record, updates it type by type, or deletes it when every name string is empty; the batch save
 * replaces the records for a list of key ids. Both saves run in one transaction and mark it
 * rollback-only when they catch an exception.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.management.FilePermission;
import com.selvetec.wcp.data.entity.management.FilePermissionDetail;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.management.FilePermissionDetailService;
import com.selvetec.wcp.service.management.FilePermissionService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/management/filePermission")
public class FilePermissionController {
    @Autowired
    private FilePermissionService filePermissionService;

    @Autowired
    private SubtabService subtabService;


    @Autowired
    private FilePermissionDetailService filePermissionDetailService;

    @Autowired
    private ViewService viewService;

    private static final Logger logger = LoggerFactory.getLogger(FilePermissionController.class);

    /**
     * Loads the permission record for one module, table and key triple, or builds an unsaved one,
     * and renders it in the general/filePermission view.
     */
    @RequestMapping("/editFilePermission")
    public ModelAndView editFilePermission(Long subtabId, Long relationTableId,
                                           Long relationKeyId, String fromPageType,  Long moduleId,  String viewIdentify,  Boolean isSave) throws Exception {
        // isSave defaults to true when the request omits it, and is passed straight to the view.
        isSave = isSave==null?true:isSave;
        ModelAndView mav = new ModelAndView("general/filePermission");
        //查询当前子标签属于那个模块
        if(moduleId==null&&subtabId!=null) {
            // This runs only when the caller gave a subtabId but no moduleId; the subtab's module
            // then becomes part of the lookup key below.
            Subtab subtab = subtabService.getSubtabById(subtabId);
            moduleId = subtab.getModuleId();
        }
        // The record is matched on module, table and key together, so the same table and key under
        // two modules are separate records.
        QueryWrapper<FilePermission> query = new QueryWrapper<>();
        query.eq("module_id",moduleId);
        query.eq("table_id",relationTableId);
        query.eq("key_id",relationKeyId);
        FilePermission filePermission = null;
        filePermission = filePermissionService.getOne(query);
        if(filePermission == null){
            // The placeholder has no id, so when the form posts it back, saveFilePermission takes
            // its create branch.
            filePermission = new FilePermission();
            filePermission.setModuleId(moduleId);
            filePermission.setTableId(relationTableId);
            filePermission.setKeyId(relationKeyId);
        }
        mav.addObject("filePermission",filePermission);
        mav.addObject("isSave",isSave);
        return mav;
    }

    /**
     * 批量编辑权限
     */
    @RequestMapping("/editFilePermissionBatch")
    public ModelAndView editFilePermissionBatch(Long moduleId,Long viewId) throws Exception {
        ModelAndView mav = new ModelAndView("general/filePermissionBatch");
        // Without a viewId the page gets only moduleId, and tableId and tableName stay unset.
        if(viewId != null){
            View view = viewService.getViewById(viewId);
            mav.addObject("tableId",view.getMainTableId());
            mav.addObject("tableName",view.getMainTableName());
        }
        mav.addObject("moduleId",moduleId);
        return  mav;
    }

    /**
     * 保存文件操作权限
     */
    @RequestMapping(value="/saveFilePermission",produces = {"application/json;charset=utf-8"},method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName = "单文件权限管理",operateType = OperateType.修改,action = "保存单文件权限信息")
    @Transactional(rollbackFor = Exception.class)
    public Object saveFilePermission(@RequestBody FilePermission filePermission){
        // The session user is read only to fill the creator fields when a record is created.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        FilePermission permission = null;
        // A null id means a new record; any id means the stored copy is loaded for comparison.
        if(filePermission.getId() == null)
        {
            filePermission.setCreateTime(new Date());
            filePermission.setCreateUserId(user.getUserId());
            filePermission.setCreateUserName(user.getTrueName());
        }else{
            // The stored copy is read before saveOrUpdate overwrites it, so the old id strings can
            // be compared with the new ones later. If no row exists for this id, permission stays
            // null and the detail logic falls into the new-record branch.
            permission = filePermissionService.getById(filePermission.getId());
            filePermission.setModifyTime(new Date());
        }
        try
        {
            // On insert, MyBatis-Plus writes the generated id back into filePermission, and
            // addDetailList reads that id as filePermissionId. This is why the header is saved
            // before any detail is built.
            boolean ret =  filePermissionService.saveOrUpdate(filePermission);
            List<FilePermissionDetail> detailList = new ArrayList<FilePermissionDetail>();
            String itemIds =  filePermission.getItemIds();
            String itemNames =  filePermission.getItemNames();
            String attachViewIds = filePermission.getAttachViewIds();
            String attachViewNames = filePermission.getAttachViewNames();
            String attachPrintIds = filePermission.getAttachPrintIds();
            String attachPrintNames = filePermission.getAttachPrintNames();
            String attachDownloadIds = filePermission.getAttachDownloadIds();
            String attachDownloadNames = filePermission.getAttachDownloadNames();
            String attachWaterPrintIds = filePermission.getAttachWaterPrintIds();
            String attachWaterPrintNames = filePermission.getAttachWaterPrintNames();
            String attachWaterDownloadIds = filePermission.getAttachWaterDownloadIds();
            String attachWaterDownloadNames = filePermission.getAttachWaterDownloadNames();
            // New record: each permission type whose name string is non-empty adds its details.
            // The test is on the names, so the matching ids string must be non-null and hold at
            // least as many entries.
            if(permission == null){
                //新添加的记录
                //增加文件字段权限
                if(!StringUtils.isEmpty(itemNames)){
                    // For example, "U|3;R|8" splits into two entries; split drops trailing empty
                    // strings, so a final ';' adds no entry.
                    String [] itemIdsStr = itemIds.split(";");
                    String [] itemNamesStr = itemNames.split(";");
                    this.addDetailList("0",itemIdsStr,itemNamesStr,detailList,filePermission);
                }
                //增加附件查看权限
                if(!StringUtils.isEmpty(attachViewNames)){
                    String [] attachViewIdsStr = attachViewIds.split(";");
                    String [] attachViewNamesStr = attachViewNames.split(";");
                    this.addDetailList("1",attachViewIdsStr,attachViewNamesStr,detailList,filePermission);
                }
                //增加附件打印权限
                if(!StringUtils.isEmpty(attachPrintNames)){
                    String [] attachPrintIdsStr = attachPrintIds.split(";");
                    String [] attachPrintNamesStr = attachPrintNames.split(";");
                    this.addDetailList("2",attachPrintIdsStr,attachPrintNamesStr,detailList,filePermission);
                }
                //增加附件下载权限
                if(!StringUtils.isEmpty(attachDownloadNames)){
                    String [] attachDownloadIdsStr = attachDownloadIds.split(";");
                    String [] attachDownloadNamesStr = attachDownloadNames.split(";");
                    this.addDetailList("3",attachDownloadIdsStr,attachDownloadNamesStr,detailList,filePermission);
                }
                //增加附件带水印打印权限
                if(!StringUtils.isEmpty(attachWaterPrintNames)){
                    String [] attachWaterPrintIdsStr = attachWaterPrintIds.split(";");
                    String [] attachWaterPrintNamesStr = attachWaterPrintNames.split(";");
                    this.addDetailList("5",attachWaterPrintIdsStr,attachWaterPrintNamesStr,detailList,filePermission);
                }
                //增加附件带水印下载权限
                if(!StringUtils.isEmpty(attachWaterDownloadNames)){
                    String [] attachWaterDownloadIdsStr = attachWaterDownloadIds.split(";");
                    String [] attachWaterDownloadNamesStr = attachWaterDownloadNames.split(";");
                    this.addDetailList("6",attachWaterDownloadIdsStr,attachWaterDownloadNamesStr,detailList,filePermission);
                }
            }else{
                //已存在的记录
                //按权限ID查询权限明细的条件
                QueryWrapper<FilePermissionDetail> query = new QueryWrapper<>();
                // This query matches every detail row of this header, whatever its type.
                query.eq("file_permission_id",filePermission.getId());
                //如果文件字段权限,查看,打印,下载,带水印打印下载权限权限都为空，则删除主表记录，和权限记录
                if(StringUtils.isEmpty(itemNames)&&StringUtils.isEmpty(attachViewNames)
                        &&StringUtils.isEmpty(attachPrintNames)&&StringUtils.isEmpty(attachDownloadNames)
                        &&StringUtils.isEmpty(attachWaterPrintNames)&&StringUtils.isEmpty(attachWaterDownloadNames)) {
                    filePermissionService.removeById(filePermission.getId());
                    filePermissionDetailService.remove(query);
                    return "";
                }
                //如果文件字段权限为空删除文件字段权限对应的明细
                if(StringUtils.isEmpty(itemNames)) {
                    QueryWrapper<FilePermissionDetail> query0 = new QueryWrapper<>();
                    query0.eq("file_permission_id",filePermission.getId());
                    query0.eq("permission_type", 0);
                    filePermissionDetailService.remove(query0);
                }
                if(StringUtils.isEmpty(attachViewNames)){
                    QueryWrapper<FilePermissionDetail> quer1 = new QueryWrapper<>();
                    quer1.eq("file_permission_id", filePermission.getId());
                    quer1.eq("permission_type", 1);
                    filePermissionDetailService.remove(quer1);
                }
                if(StringUtils.isEmpty(attachPrintNames)){
                    QueryWrapper<FilePermissionDetail> quer2 = new QueryWrapper<>();
                    quer2.eq("file_permission_id", filePermission.getId());
                    quer2.eq("permission_type", 2);
                    filePermissionDetailService.remove(quer2);
                }
                if(StringUtils.isEmpty(attachDownloadNames)){
                    QueryWrapper<FilePermissionDetail> quer3 = new QueryWrapper<>();
                    quer3.eq("file_permission_id", filePermission.getId());
                    quer3.eq("permission_type", 3);
                    filePermissionDetailService.remove(quer3);
                }
                if(StringUtils.isEmpty(attachWaterPrintNames)){
                    QueryWrapper<FilePermissionDetail> quer5 = new QueryWrapper<>();
                    quer5.eq("file_permission_id", filePermission.getId());
                    quer5.eq("permission_type", 5);
                    filePermissionDetailService.remove(quer5);
                }
                if(StringUtils.isEmpty(attachWaterDownloadNames)){
                    QueryWrapper<FilePermissionDetail> quer6 = new QueryWrapper<>();
                    quer6.eq("file_permission_id", filePermission.getId());
                    quer6.eq("permission_type", 6);
                    filePermissionDetailService.remove(quer6);
                }
                //如果文件字段权限明细IDS有变化且不为空，则删除原权限明细，并重新插入
                if(filePermission.getItemIds() !=null && !StringUtil.nullToStr(permission.getItemIds()).equals(filePermission.getItemIds())&&!StringUtils.isEmpty(itemNames)){
                    QueryWrapper<FilePermissionDetail> query0 = new QueryWrapper<>();
                    query0.eq("file_permission_id",filePermission.getId());
                    query0.eq("permission_type", 0);
                    filePermissionDetailService.remove(query0);
                    String [] itemIdsStr = itemIds.split(";");
                    String [] itemNamesStr = itemNames.split(";");
                    this.addDetailList("0",itemIdsStr,itemNamesStr,detailList,filePermission);
                }
                //如果附件查看权限明细IDS有变化且不为空，则删除原权限明细，并重新插入
                if(filePermission.getAttachViewIds() !=null && !StringUtil.nullToStr(permission.getAttachViewIds()).equals(filePermission.getAttachViewIds())&&!StringUtils.isEmpty(attachViewNames)){
                    QueryWrapper<FilePermissionDetail> query1 = new QueryWrapper<>();
                    query1.eq("file_permission_id",filePermission.getId());
                    query1.eq("permission_type", 1);
                    filePermissionDetailService.remove(query1);
                    String [] attachViewIdsStr = attachViewIds.split(";");
                    String [] attachViewNamesStr = attachViewNames.split(";");
                    this.addDetailList("1",attachViewIdsStr,attachViewNamesStr,detailList,filePermission);
                }
                //如果附件打印权限明细IDS有变化且不为空，则删除原权限明细，并重新插入
                if(filePermission.getAttachPrintIds() !=null && !StringUtil.nullToStr(permission.getAttachPrintIds()).equals(filePermission.getAttachPrintIds())&&!StringUtils.isEmpty(attachPrintNames)){
                    QueryWrapper<FilePermissionDetail> query2 = new QueryWrapper<>();
                    query2.eq("file_permission_id",filePermission.getId());
                    query2.eq("permission_type", 2);
                    filePermissionDetailService.remove(query2);
                    String [] attachPrintIdsStr = attachPrintIds.split(";");
                    String [] attachPrintNamesStr = attachPrintNames.split(";");
                    this.addDetailList("2",attachPrintIdsStr,attachPrintNamesStr,detailList,filePermission);
                }
                //如果附件下载权限明细IDS有变化且不为空，则删除原权限明细，并重新插入
                if(filePermission.getAttachDownloadIds() !=null && !StringUtil.nullToStr(permission.getAttachDownloadIds()).equals(filePermission.getAttachDownloadIds())&&!StringUtils.isEmpty(attachDownloadNames)){
                    QueryWrapper<FilePermissionDetail> query3 = new QueryWrapper<>();
                    query3.eq("file_permission_id",filePermission.getId());
                    query3.eq("permission_type", 3);
                    filePermissionDetailService.remove(query3);
                    String [] attachDownloadIdsStr = attachDownloadIds.split(";");
                    String [] attachDownloadNamesStr = attachDownloadNames.split(";");
                    this.addDetailList("3",attachDownloadIdsStr,attachDownloadNamesStr,detailList,filePermission);
                }
                // Same rebuild rule for type 5, driven by the watermark print ids and names.
                if(filePermission.getAttachWaterPrintIds() !=null && !StringUtil.nullToStr(permission.getAttachWaterPrintIds()).equals(filePermission.getAttachWaterPrintIds())&&!StringUtils.isEmpty(attachWaterPrintNames)){
                    QueryWrapper<FilePermissionDetail> query5 = new QueryWrapper<>();
                    query5.eq("file_permission_id",filePermission.getId());
                    query5.eq("permission_type", 5);
                    filePermissionDetailService.remove(query5);
                    String [] attachWaterPrintIdsStr = attachWaterPrintIds.split(";");
                    String [] attachWaterPrintNamesStr = attachWaterPrintNames.split(";");
                    this.addDetailList("5",attachWaterPrintIdsStr,attachWaterPrintNamesStr,detailList,filePermission);
                }
                // Same rebuild rule for type 6, driven by the watermark download ids and names.
                if(filePermission.getAttachWaterDownloadIds() !=null && !StringUtil.nullToStr(permission.getAttachWaterDownloadIds()).equals(filePermission.getAttachWaterDownloadIds())&&!StringUtils.isEmpty(attachWaterDownloadNames)){
                    QueryWrapper<FilePermissionDetail> query6 = new QueryWrapper<>();
                    query6.eq("file_permission_id",filePermission.getId());
                    query6.eq("permission_type", 6);
                    filePermissionDetailService.remove(query6);
                    String [] attachWaterDownloadIdsStr = attachWaterDownloadIds.split(";");
                    String [] attachWaterDownloadNamesStr = attachWaterDownloadNames.split(";");
                    this.addDetailList("6",attachWaterDownloadIdsStr,attachWaterDownloadNamesStr,detailList,filePermission);
                }
            }
            // All new details from every type are written in one batch call, and only when at
            // least one was built.
            if(detailList.size() >0){
                filePermissionDetailService.saveOrUpdateBatch(detailList);
            }
            // The result reflects only the header save; a failure in the detail writes throws and
            // reaches the catch below.
            if(ret) {
                return new AjaxResponse(filePermission);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"),false);
            }
        } catch(Exception e)
        {
            logger.error(e.getMessage(),e);
            // The exception is caught and turned into a response, so the @Transactional rollback
            // rule never sees it. Marking the transaction rollback-only is what undoes the header
            // and detail writes already made.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return new AjaxResponse(new ErrorInfo(e.getMessage()),false);

        }
    }

    /**
     * 批量保存文件操作权限
     * @param filePermission
     * @return
     */
    @RequestMapping(value="/saveFilePermissionBatch",produces = {"application/json;charset=utf-8"},method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName = "单文件权限管理",operateType = OperateType.修改,action = "批量保存单文件权限信息")
    @Transactional(rollbackFor = Exception.class)
    public Object saveFilePermissionBatch(@RequestBody FilePermission filePermission){
        // The session user is copied into the template's creator fields before the template is
        // cloned, so every copy carries them.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        // Both a non-empty keyIds string and a non-zero moduleId are required; otherwise nothing
        // is written and "参数不全" is returned.
        if(!"".equals(StringUtil.nullToEmpty(filePermission.getKeyIds())) && filePermission.getModuleId()!=null && filePermission.getModuleId()!=0) {
            filePermission.setCreateTime(new Date());
            filePermission.setCreateUserId(user.getUserId());
            filePermission.setCreateUserName(user.getTrueName());
            // keyIds is comma-separated, unlike the semicolon-separated id lists. For example,
            // "101,102" yields two FilePermission copies with keyId 101 and 102.
            String [] keyIds = filePermission.getKeyIds().split(",");
            List<FilePermission> permissionList = new ArrayList<>();
            Arrays.stream(keyIds).forEach(keyId -> {
                FilePermission permission = new FilePermission();
                // Every property of the posted template, including its id and all id and name
                // strings, is copied; only keyId is then replaced.
                BeanUtils.copyProperties(filePermission,permission);
                // A non-numeric key throws here, outside the try, before any database write. The
                // exception then propagates to the @Transactional rollback rule.
                permission.setKeyId(Long.parseLong(keyId));
                permissionList.add(permission);
            });
            //确定是否有keyid已存在，如果存在删除已有的记录
            boolean delOk = filePermissionService.deleteByKeyIds(filePermission.getModuleId(),filePermission.getKeyIds());
            // When the delete reports failure, the method returns before inserting anything.
            if(!delOk) {
                return new AjaxResponse(new ErrorInfo("更新数据失败"), false);
            }
            //保存已删除keyId的新数据
            try
            {
                // The copies must be inserted before their details are built, because each detail
                // takes its filePermissionId from the id written back into its copy.
                boolean ret =  filePermissionService.saveBatch(permissionList);
                List<FilePermissionDetail> detailList = new ArrayList<FilePermissionDetail>();
                String itemIds =  filePermission.getItemIds();
                String itemNames =  filePermission.getItemNames();
                String attachViewIds = filePermission.getAttachViewIds();
                String attachViewNames = filePermission.getAttachViewNames();
                String attachPrintIds = filePermission.getAttachPrintIds();
                String attachPrintNames = filePermission.getAttachPrintNames();
                String attachDownloadIds = filePermission.getAttachDownloadIds();
                String attachDownloadNames = filePermission.getAttachDownloadNames();
                String attachWaterPrintIds = filePermission.getAttachWaterPrintIds();
                String attachWaterPrintNames = filePermission.getAttachWaterPrintNames();
                String attachWaterDownloadIds = filePermission.getAttachWaterDownloadIds();
                String attachWaterDownloadNames = filePermission.getAttachWaterDownloadNames();
                // The same id and name strings are split again for each copy. For example, 3 keys
                // with 2 view entries give 6 type "1" details, 2 for each key.
                for(int i = 0 ; i < permissionList.size(); i++) {
                    FilePermission permission = permissionList.get(i);
                    //新添加的记录
                    //增加文件字段权限
                    if(!StringUtils.isEmpty(itemNames)){
                        String [] itemIdsStr = itemIds.split(";");
                        String [] itemNamesStr = itemNames.split(";");
                        this.addDetailList("0",itemIdsStr,itemNamesStr,detailList,permission);
                    }
                    //增加附件查看权限
                    if(!StringUtils.isEmpty(attachViewNames)){
                        String [] attachViewIdsStr = attachViewIds.split(";");
                        String [] attachViewNamesStr = attachViewNames.split(";");
                        this.addDetailList("1",attachViewIdsStr,attachViewNamesStr,detailList,permission);
                    }
                    //增加附件打印权限
                    if(!StringUtils.isEmpty(attachPrintNames)){
                        String [] attachPrintIdsStr = attachPrintIds.split(";");
                        String [] attachPrintNamesStr = attachPrintNames.split(";");
                        this.addDetailList("2",attachPrintIdsStr,attachPrintNamesStr,detailList,permission);
                    }
                    //增加附件下载权限
                    if(!StringUtils.isEmpty(attachDownloadNames)){
                        String [] attachDownloadIdsStr = attachDownloadIds.split(";");
                        String [] attachDownloadNamesStr = attachDownloadNames.split(";");
                        this.addDetailList("3",attachDownloadIdsStr,attachDownloadNamesStr,detailList,permission);
                    }
                    //增加附件带水印打印权限
                    if(!StringUtils.isEmpty(attachWaterPrintNames)){
                        String [] attachWaterPrintIdsStr = attachWaterPrintIds.split(";");
                        String [] attachWaterPrintNamesStr = attachWaterPrintNames.split(";");
                        this.addDetailList("5",attachWaterPrintIdsStr,attachWaterPrintNamesStr,detailList,permission);
                    }
                    //增加附件带水印下载权限
                    if(!StringUtils.isEmpty(attachWaterDownloadNames)){
                        String [] attachWaterDownloadIdsStr = attachWaterDownloadIds.split(";");
                        String [] attachWaterDownloadNamesStr = attachWaterDownloadNames.split(";");
                        this.addDetailList("6",attachWaterDownloadIdsStr,attachWaterDownloadNamesStr,detailList,permission);
                    }
                }
                // Details for all copies are written together in a single batch call.
                if(detailList.size() > 0){
                    filePermissionDetailService.saveOrUpdateBatch(detailList);
                }
                if(ret) {
                    // The response carries the posted template, not the saved copies, so their ids
                    // are not returned.
                    return new AjaxResponse(filePermission);
                } else {
                    return new AjaxResponse(new ErrorInfo("保存失败！"),false);
                }
            } catch(Exception e)
            {
                logger.error(e.getMessage(),e);
                // The reason matches the single save: the caught exception would otherwise let the
                // delete and inserts commit.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
            }
        }else{
            return new AjaxResponse(new ErrorInfo("参数不全"),false);
        }
    }

    /**
     * Appends one detail per entry of id to detailList. id and name are parallel arrays matched by
     * index, so name needs at least id.length entries, or the call throws
     * ArrayIndexOutOfBoundsException. Each detail copies filePermissionId, module, table and key
     * from filePermission and gets the given type code. Nothing is saved here; the caller writes
     * the list.
     */
    public  void addDetailList(String type,String[] id,String[] name,List<FilePermissionDetail> detailList,FilePermission filePermission){
        for(int i=0;i<id.length;i++){
            FilePermissionDetail detail = new FilePermissionDetail();
            // 每项格式为 "对象类型|对象ID"
            String[] itemId = id[i].split("\\|");
            detail.setFilePermissionId(filePermission.getId());
            detail.setModuleId(filePermission.getModuleId());
            detail.setTableId(filePermission.getTableId());
            detail.setKeyId(filePermission.getKeyId());
            detail.setPermissionType(type);
            detail.setObjectType(itemId[0]);
            // A non-numeric part after '|' throws NumberFormatException, which the callers' catch
            // blocks turn into a rolled-back error response.
            detail.setObjectId(Long.valueOf(itemId[1]));
            // The display name is taken from the same index of the names list and is stored as-is.
            detail.setObjectName(name[i]);
            detailList.add(detail);
        }
    }
}
