/*
 * Holds a user account row of sys_account plus values that are never stored: the user's
 * department, the company and first-level division above it, and the department, role, role id and
 * work group lists. The unstored fields carry @TableField(exist = false), so MyBatis-Plus leaves
 * them out of its SQL. The three Dept fields are also hidden from Jackson and fastjson output,
 * while the company and division ids and names are not. getDept loads the department on demand
 * through the Spring bean deptServiceImpl and caches it, and getDeptTree builds on it, so the
 * company and division fields stay null until getDeptTree has run.
 */
package com.selvetec.wcp.data.entity.management;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.service.management.DeptService;

import java.io.Serializable;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户账号.
 *
 * @Title: User
 */
@TableName(value = "sys_account")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long userId;
    /**
     * 登录账号（唯一）
     */
    private String userName;
    /**
     * 密码（按系统配置的加密算法 MD5 或 SM3 加密后的十六进制串）
     */
    private String password;
    /**
     * 姓名
     */
    private String trueName;
    /**
     * 所属部门ID
     */
    private Long deptId;
    /**
     * 所属部门名称
     */
    private String deptName;
    /**
     * 工号
     */
    private String employeeNum;
    /**
     * 办公电话
     */
    private String telphone;
    /**
     * 手机
     */
    private String mobilePhone;
    /**
     * 电子邮箱
     */
    private String email;
    /**
     * 用户类型
     */
    private Integer userType;
    /**
     * 是否允许登录（1 允许，0 禁止）
     */
    private Byte enableLogin;
    /**
     * 密级
     */
    private Integer securityLevel;
    /**
     * 允许登录的IP地址（多个以逗号分隔）
     */
    private String allowLoginIps;
    /**
     * 头像路径
     */
    private String userAvatarUrl;
    /**
     * 签名图片路径
     */
    private String userSignatureUrl;
    /**
     * 排序号
     */
    private Integer sortNum;
    /**
     * 密码修改时间
     */
    private Date passwordModifyDate;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建人姓名
     */
    private String createUserName;
    /**
     * 最后修改时间
     */
    private Date lastModifyTime;
    /**
     * 所属部门（按 deptId 取得，不存库）
     */
    @TableField(exist = false)
    @JsonIgnore
    @JSONField(serialize = false)
    private Dept dept;
    /**
     * 所在公司，即最上级部门（getDeptTree 填写，不存库）
     */
    @TableField(exist = false)
    @JsonIgnore
    @JSONField(serialize = false)
    private Dept companyDept;
    /**
     * 所在一级部门（getDeptTree 填写，不存库）
     */
    @TableField(exist = false)
    @JsonIgnore
    @JSONField(serialize = false)
    private Dept divisionDept;
    /**
     * 公司ID（getDeptTree 填写，不存库）
     */
    @TableField(exist = false)
    private Long companyId;
    /**
     * 公司名称（getDeptTree 填写，不存库）
     */
    @TableField(exist = false)
    private String companyName;
    /**
     * 一级部门ID（getDeptTree 填写，不存库）
     */
    @TableField(exist = false)
    private Long divisionId;
    /**
     * 一级部门名称（getDeptTree 填写，不存库）
     */
    @TableField(exist = false)
    private String divisionName;
    /**
     * 所属部门及兼职部门（部门ID - 部门名称，登录时填写，不存库）
     */
    @TableField(exist = false)
    private Dictionary<Long, String> allDeptInfo;
    /**
     * 角色名称（登录时填写，不存库）
     */
    @TableField(exist = false)
    private Set<String> roles;
    /**
     * 角色ID（登录时填写，不存库）
     */
    @TableField(exist = false)
    private List<Long> roleIds;
    /**
     * 工作组ID（登录时填写，不存库）
     */
    @TableField(exist = false)
    private List<Long> groupIds;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored string as is. setPassword likewise stores what it is given without
     * hashing it and without touching passwordModifyDate, so callers must set both.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getEmployeeNum() {
        return employeeNum;
    }

    public void setEmployeeNum(String employeeNum) {
        this.employeeNum = employeeNum;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * enableLogin is a Byte, unlike the Integer flags elsewhere; it may be null, and unboxing a
     * null Byte throws NullPointerException.
     */
    public Byte getEnableLogin() {
        return enableLogin;
    }

    public void setEnableLogin(Byte enableLogin) {
        this.enableLogin = enableLogin;
    }

    public Integer getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(Integer securityLevel) {
        this.securityLevel = securityLevel;
    }

    /**
     * allowLoginIps is kept as one comma-separated string; this class neither splits nor validates
     * it.
     */
    public String getAllowLoginIps() {
        return allowLoginIps;
    }

    public void setAllowLoginIps(String allowLoginIps) {
        this.allowLoginIps = allowLoginIps;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getUserSignatureUrl() {
        return userSignatureUrl;
    }

    public void setUserSignatureUrl(String userSignatureUrl) {
        this.userSignatureUrl = userSignatureUrl;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Date getPasswordModifyDate() {
        return passwordModifyDate;
    }

    public void setPasswordModifyDate(Date passwordModifyDate) {
        this.passwordModifyDate = passwordModifyDate;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Replaces the cached department that getDept returns, and passing null while deptId is set
     * makes the next getDept call load it again. setDeptId does not clear this cache, so after
     * changing deptId call setDept(null), or getDept keeps returning the old department.
     */
    public void setDept(Dept dept) {
        this.dept = dept;
    }

    /**
     * getDeptTree leaves these fields, and the company and division ids and names, as they were
     * when it returns early for a missing department, so values from an earlier call can remain.
     */
    public Dept getCompanyDept() {
        return companyDept;
    }

    public void setCompanyDept(Dept companyDept) {
        this.companyDept = companyDept;
    }

    public Dept getDivisionDept() {
        return divisionDept;
    }

    public void setDivisionDept(Dept divisionDept) {
        this.divisionDept = divisionDept;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Long getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(Long divisionId) {
        this.divisionId = divisionId;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    /**
     * allDeptInfo, roles, roleIds and groupIds are returned as the stored collections themselves,
     * so changes made through them change this user; all are null until set.
     */
    public Dictionary<Long, String> getAllDeptInfo() {
        return allDeptInfo;
    }

    public void setAllDeptInfo(Dictionary<Long, String> allDeptInfo) {
        this.allDeptInfo = allDeptInfo;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public void setRoles(Set<String> roles) {
        this.roles = roles;
    }

    public List<Long> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<Long> roleIds) {
        this.roleIds = roleIds;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<Long> groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * 姓名(账号)，如 张三(zhangsan)
     */
    public String getTrueAndUserName() {
        // A null trueName or userName appears as the text null, for example null(zhangsan). When
        // Jackson serializes the object, it treats this public getter as a property named
        // trueAndUserName.
        return trueName + "(" + userName + ")";
    }

    /**
     * Loads the user's department on first use, by deptId, and keeps it; null when deptId is null
     * or names no department.
     */
    public Dept getDept() {
        // While the lookup finds nothing, dept stays null, so the lookup repeats on every call;
        // once a department is found, it is kept even if deptId later changes.
        if (dept == null && deptId != null) {
            // The entity has no injected fields, so it fetches the service by bean name from the
            // Spring context each time it needs one.
            DeptService deptService = (DeptService) SpringContextUtil.getBean("deptServiceImpl");
            dept = deptService.getById(deptId);
        }
        return dept;
    }

    /**
     * Fills dept, companyDept and divisionDept (and the ids and names beside them) from the chain
     * of departments above the user's own, walked through parentId over the cached list of all
     * departments. The company is the top of the chain (parentId 0); the division is the
     * department right under it, or the company itself when the user sits at the top level. For
     * chain 公司 &gt; 市场部 &gt; 一科, the company is 公司 and the division 市场部. Does nothing
     * when the user's department is not found.
     */
    public void getDeptTree() {
        // Goes through getDept, so it may trigger the by-id lookup first.
        Dept ownDept = getDept();
        if (ownDept == null) {
            return;
        }
        DeptService deptService = (DeptService) SpringContextUtil.getBean("deptServiceImpl");
        // Indexes the full department list by deptId, so each step up the chain is one map lookup;
        // if two entries share an id, the later one wins.
        Map<Long, Dept> deptMap = new HashMap<>();
        for (Dept item : deptService.getAllDeptList()) {
            deptMap.put(item.getDeptId(), item);
        }
        // From the user's department up to the top; a parent id that is missing or already seen
        // ends the walk.
        LinkedList<Dept> chain = new LinkedList<>();
        Dept current = ownDept;
        // This check keeps a cycle of parent ids from looping forever; contains compares entries
        // with Dept.equals.
        while (current != null && !chain.contains(current)) {
            // addFirst puts each parent before its child, so the chain reads from the top down and
            // its first element is the company.
            chain.addFirst(current);
            Long parentId = current.getParentId();
            // parentId null or 0 marks the top. For deptId 30 with parent 20, 20 with parent 10,
            // and 10 with parent 0, the walk visits 30, 20, 10 and ends.
            current = (parentId == null || parentId.longValue() == 0) ? null : deptMap.get(parentId);
        }
        // The chain is never empty here, since ownDept is non-null and is added on the first pass.
        // With the chain [10, 20, 30], companyId becomes 10 and divisionId 20.
        companyDept = chain.getFirst();
        // With the chain [10] alone, chain.get(1) would fail, hence the size test; divisionId then
        // equals companyId, 10.
        divisionDept = chain.size() > 1 ? chain.get(1) : companyDept;
        companyId = companyDept.getDeptId();
        companyName = companyDept.getDeptName();
        divisionId = divisionDept.getDeptId();
        divisionName = divisionDept.getDeptName();
    }
}
