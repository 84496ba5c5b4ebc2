/*
 * Manages attachment templates: the database records together with their uploaded files in the
 * webapp's "upload/attachTemplate" folder. The list and edit views, the module picker and the
 * paged grid read records through AttachTemplateService. Upload comes first: uploadAttach stores
 * the file under a generated name and returns attachUrl, uploadName and physicalName. The client
 * then sends those three values back inside the object posted to saveKeyword. deleteFile and
 * deleteTemplate resolve stored names against the same folder and delete a file only if its
 * canonical path lies inside that folder. deleteTemplate then removes the records, and deleteFile
 * blanks the three file columns on a record.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.FileCompressionUtil;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.AttachTemplate;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.AttachTemplateService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/management/attachTemplate")
public class AttachTemplateController {

    @Autowired
    private AttachTemplateService attachTemplateService;
    @Autowired
    private ModuleService moduleService;
    private static final Logger logger = LoggerFactory.getLogger(AttachTemplateController.class);

    
    @RequestMapping(value = {"", "index"})
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("management/attachTemplate/attachTemplateList");
        // Only the exact value "1" selects the flow-specific list view; a missing or any other
        // value keeps the default list.
        if("1".equals(request.getParameter("flow"))){
        	mav = new ModelAndView("management/attachTemplate/flowAttachTemplateList");
        }
        return mav;
    }

    @RequiresUser
    @RequestMapping("/selectTemplateIndex")
    public ModelAndView selectTemplateIndex(Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("management/attachTemplate/selectTemplate");
        mav.addObject("moduleId",moduleId);
        return mav;
    }

    @RequiresUser
    @RequestMapping("/selectTemplate")
    @ResponseBody
    public Object selectTemplate(Long moduleId){
        QueryWrapper<AttachTemplate> queryWrapper=new QueryWrapper<>();
        queryWrapper.eq("module_id",moduleId);
        // Templates of the module come back newest first, unpaged.
        queryWrapper.orderByDesc("create_time");
        List<AttachTemplate> list = attachTemplateService.list(queryWrapper);
        return list;
    }

    @RequestMapping("/getTemplatePageList")
    @ResponseBody
    @RequiresUser
    public Object getTemplatePageList(PagedSortedAndFilteredInputDto pageInput) throws Exception {
        // The request is taken from RequestContextHolder because it is not a parameter; this works
        // only on the thread serving the request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        Page<AttachTemplate> page = new Page<>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<AttachTemplate> queryWrapper=new QueryWrapper<>();
        String searchText=pageInput.getSearchText();
        // MyBatis-Plus like wraps the text in wildcards, so "abc" matches any template name
        // containing it.
        if(!StringUtils.isEmpty(searchText)){
            queryWrapper.like("template_name",searchText);
        }
        // The flow filter is added only when flowDefinitionId is present and non-empty.
        if(!"".equals(StringUtil.nullToEmpty(request.getParameter("flowDefinitionId")))){
        	queryWrapper.eq("FLOW_DEFINITION_ID",request.getParameter("flowDefinitionId"));
        }

        queryWrapper.orderByDesc("create_time");
        IPage<AttachTemplate> attachTemplatePagePage = attachTemplateService.page(page, queryWrapper);
        DataTableVO<AttachTemplate> dataTable = new DataTableVO<AttachTemplate>();
        // The total plus the current page's rows form the shape the easyui grid reads.
        dataTable.setTotal(attachTemplatePagePage.getTotal());
        dataTable.setRows(attachTemplatePagePage.getRecords());
        return dataTable;
    }

    @RequestMapping("/editAttachTemplate")
    public ModelAndView editAttachTemplate(Long templateId) throws Exception {
    	HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        ModelAndView mav = new ModelAndView("management/attachTemplate/editAttachTemplate");
        AttachTemplate template = null;
        // A positive id edits an existing record; null, zero or a negative id opens a blank one.
        if (templateId != null && templateId > 0) {
            template = attachTemplateService.getById(templateId);
        }else {
        	template = new AttachTemplate();
        	// When a blank template is opened from a flow, its flow and module fields are
        	// prefilled; moduleId must then parse as a long, and an unknown module throws a
        	// NullPointerException.
        	if(!"".equals(StringUtil.nullToEmpty(request.getParameter("flowDefinitionId")))){
        		template.setFlowDefinitionId(Long.parseLong(request.getParameter("flowDefinitionId")));
        		template.setFlowDefinitionName(request.getParameter("flowDefinitionName"));
        		template.setModuleId(Long.parseLong(request.getParameter("moduleId")));
        		Module module = moduleService.getByIdModule(template.getModuleId());
        		template.setModuleName(module.getModuleName());
        	}
        }
        mav.addObject("template",template);
        return mav;
    }

    @RequestMapping(value = "/saveKeyword",produces = "application/json; charset=utf-8" , method = RequestMethod.POST)
    @ResponseBody
    @SystemLog( moduleName="附件模板管理", operateType= OperateType.修改, action = "保存附件模板信息")
    public Object saveKeyword(@RequestBody AttachTemplate attachTemplate) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The logged-in user is read from the Shiro session attribute "user"; if it is absent,
        // saving a new template throws a NullPointerException.
        User user = (User) session.getAttribute("user");

        // A null id means insert, so creation time and creator are stamped; otherwise only the
        // modify time is set.
        if(attachTemplate.getId()==null){
            attachTemplate.setCreateTime(new Date());
            attachTemplate.setCreateUserId(user.getUserId());
            attachTemplate.setCreateUserName(user.getTrueName());
        }else{
            attachTemplate.setModifyTime(new Date());
        }

        try {
            // saveOrUpdate picks insert or update from the id; a false result and any exception
            // both come back as a failed AjaxResponse, and exceptions are logged first.
            boolean ret = attachTemplateService.saveOrUpdate(attachTemplate);
            if(ret) {
                return new AjaxResponse(attachTemplate);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        }catch ( Exception e){
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/deleteTemplate")
    @ResponseBody
    @SystemLog( moduleName="附件模板管理", operateType= OperateType.删除, action = "删除附件模板信息")
    public Object deleteTemplate(@RequestBody ArrayList<Long> idList) throws IOException {
        try{
            QueryWrapper<AttachTemplate> queryWrapper=new QueryWrapper<>();
            queryWrapper.in("id", idList.toArray());
            List<AttachTemplate> templateList = attachTemplateService.list(queryWrapper);
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            // getRealPath maps the webapp-relative folder to its location on disk.
            String path = request.getSession().getServletContext().getRealPath("upload/attachTemplate");
            File baseFolder = new File(path+"/");
            for(AttachTemplate template:templateList){
                File file = new File(path+"/"+template.getUploadName());
                // Files that resolve outside the upload folder are skipped, but their records are
                // still removed below.
                if(isInsideFolder(baseFolder, file)){
                    FileCompressionUtil.deleteGeneralFile(file);
                }
            }
            // Rows are removed only after the file loop; if a file deletion throws, the catch
            // returns an error and no rows are removed.
            attachTemplateService.removeByIds(idList);
            return new AjaxResponse(true);
        }catch ( Exception e){
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
      
    }
    

    @RequestMapping(value = "/uploadAttach")
    @ResponseBody
    @RequiresUser
    public Object uploadAttach(@RequestParam("file") CommonsMultipartFile file, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String fileName=file.getOriginalFilename();
        String returnUrl = "upload/attachTemplate/";
        String path = request.getSession().getServletContext().getRealPath("upload/attachTemplate");
        // files without an extension keep an empty one
        int dotIndex=fileName.lastIndexOf(".");
        String fileExt=dotIndex >= 0 ? fileName.substring(dotIndex, fileName.length()) : "";
        // The extension is trimmed and lowercased before the check, so "page.JSP" gives ".jsp" and
        // is rejected, as is ".jspx"; other extensions pass.
        if(fileExt.trim().toLowerCase().startsWith(".jsp")){
            return new AjaxResponse(new ErrorInfo("不允许上传该类型的文件！"), false);
        }
        // The stored name is a generated id plus the original extension, so the user's file name
        // survives only as physicalName.
        String newfileName= IdGenerater.getId()+fileExt;
        File fileFolder = new File(path);
        // The folder is created on the first upload if it does not exist yet.
        if (!fileFolder.exists() && !fileFolder.isDirectory()) {
            fileFolder.mkdirs();
        }
        File targetFile=new File(fileFolder, newfileName);
        try {
            file.transferTo(targetFile);
            // attachUrl is relative to the webapp root, e.g. "upload/attachTemplate/<id>.pdf".
            String url=returnUrl+newfileName;
            Map<String,String> map=new HashMap<String,String>();
            map.put("attachUrl",url);
            map.put("uploadName",newfileName);
            map.put("physicalName",fileName);
            return new AjaxResponse(map);
        }catch(Exception e) {
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    @RequestMapping(value = "/deleteFile")
    @ResponseBody
    @RequiresUser
    public Object deleteFile(String uploadName,Long id, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getSession().getServletContext().getRealPath("upload/attachTemplate");
        File file = new File(path+"/"+uploadName);
        try{
            // An empty uploadName resolves to the folder itself, which fails the check, so nothing
            // is deleted and false is returned.
            if(!isInsideFolder(new File(path+"/"), file)){
                return false;
            }
            FileCompressionUtil.deleteGeneralFile(file);
            // Spring's StringUtils.isEmpty is true for null, so the record is updated only for a
            // non-null positive id; its upload_name, physical_name and attach_url are set to empty
            // strings.
            if(!StringUtils.isEmpty(id) && id >0){
                UpdateWrapper<AttachTemplate> updateWrapper=new UpdateWrapper<>();
                updateWrapper.set("upload_name","");
                updateWrapper.set("physical_name","");
                updateWrapper.set("attach_url","");
                updateWrapper.eq("id",id);
                attachTemplateService.update(updateWrapper);
            }
            return true;
        }catch (Exception e){
            // Any failure, whether deleting the file or updating the record, is reported only as
            // false, with no message or log entry.
            return false;
        }

    }

    /**
     * Canonical paths resolve "." and ".." segments, and on most platforms symbolic links too,
     * before the comparison. Appending the separator keeps a sibling such as "attachTemplate2/x"
     * from matching the base "attachTemplate".
     */
    private static boolean isInsideFolder(File baseFolder, File file) throws IOException {
        String basePath = baseFolder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

}
