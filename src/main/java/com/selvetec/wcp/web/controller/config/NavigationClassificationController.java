/*
 * Serves the configuration pages and JSON data for a module's navigation classifications, and
 * turns them into EasyUI-style TreeVO trees. The three tree endpoints read root classifications
 * (parent_id 0) and hand each one to loadChildrens, or load a single classification's children
 * directly. The children come from stored sub-classifications, distinct column values read through
 * hand-built SQL, keyword parameters, departments or a source table, depending on
 * classificationType and intelligenceType. The save, delete and edit endpoints maintain the
 * classification rows and their column settings. Nothing is shared between requests except the
 * injected services, and the logged-in user is read from the Shiro session attribute "user".
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.CustomSqlGuard;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.NavigationClassification;
import com.selvetec.wcp.data.entity.config.NavigationClassificationColumn;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.SelectConditionColumnVO;
import com.selvetec.wcp.engine.DataSourceConfig;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.NavigationClassificationColumnService;
import com.selvetec.wcp.service.config.NavigationClassificationService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.management.DeptService;
import com.selvetec.wcp.service.management.KeywordParamService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 导航分类设置
 */
@Controller
@RequestMapping("/config/navigationClassification")
public class NavigationClassificationController {

	@Autowired
	private NavigationClassificationService classificationService;
	@Autowired
	private NavigationClassificationColumnService classificationColumnService;
	@Autowired
	private ModuleService moduleService;
	@Autowired
	private TableColumnService columnService;
	/**
	 * Runs the raw SQL strings built by loadSubItemIntelligence and loadTableItem; every other
	 * read goes through a service with a QueryWrapper.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private KeywordParamService keywordParamService;
	@Autowired
	private ViewService viewService;
	@Autowired
	private DeptService deptService;
	@Autowired
	private SubtabService subtabService;

	private static final Logger logger = LoggerFactory.getLogger(NavigationClassificationController.class);

	/**
	 * 导航分类设置管理页面
	 * 
	 * @param moduleId
	 * @return
	 * @throws Exception
	 */
	@RequestMapping({ "", "index" })
	@RequiresUser
	public ModelAndView index(Long moduleId) throws Exception {
		// Only hands moduleId to the page; the tree data is fetched later through the JSON
		// endpoints below.
		ModelAndView mav = new ModelAndView("config/navigationClassification/navigationClassificationIndex");
		mav.addObject("moduleId", moduleId);
		return mav;
	}

	/**
	 * 通过树形结构加载导航分类信息
	 * 
	 * @param moduleId
	 *            模块编号
	 * @param viewId
	 *            视图编号
	 * @param viewIdentify
	 *            视图标识
	 * @param subtabId
	 *            子表编号
	 * @param relationKeyId
	 *            子表关联编号
	 * @param customSql
	 *            自定义（where）条件
	 * @param classificationId
	 *            分类编号
	 * @return Object
	 */
	@RequestMapping("/listClassificationByTree")
	@ResponseBody
	@RequiresUser
	public Object listClassificationByTree(Long moduleId, Long viewId, String viewIdentify, Long subtabId,
			Long relationKeyId, String customSql, Long classificationId) {
		List<TreeVO> list = new ArrayList<TreeVO>();
		QueryWrapper<NavigationClassification> queryWrapper = new QueryWrapper<NavigationClassification>();
		// Roots are classifications with parent_id 0 that belong to the requested module, listed
		// in sort_num order.
		queryWrapper.eq("parent_id", 0).eq("module_id", moduleId);
		// A null or non-positive classificationId keeps every root; a positive one narrows the
		// result to that single root.
		if (classificationId != null && classificationId > 0)
			queryWrapper.eq("classification_id", classificationId);
		queryWrapper.orderByAsc("sort_num");

		Module module = moduleService.getByIdModule(moduleId);
		// The view is looked up by viewId first; viewIdentify is used only when viewId is null and
		// the module was found, so the view stays null when neither resolves.
		View view = null;
		// 读取视图
		if (viewId != null)
			view = viewService.getViewById(viewId);
		else if (viewIdentify != null && module != null)
			view = viewService.getViewByModuleIdAndIdentify(module.getModuleId(), viewIdentify);

		// loadSubItemIntelligence and loadTableItem rethrow SQL failures as RuntimeException, and
		// this catch turns any such failure into an AjaxResponse error. The caller therefore gets
		// either the whole tree list or one error object.
		try {
			List<NavigationClassification> itemList = classificationService.list(queryWrapper);
			for (NavigationClassification item : itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(item.getClassificationId());
				vo.setText(item.getClassificationName());
				// These attributes let the page tell manual nodes from generated ones and know
				// which text and value fields to filter on when a node is clicked.
				Map<String, Object> attrMap = new HashMap<String, Object>();
				attrMap.put("classificationType", item.getClassificationType());
				attrMap.put("paramTextField", item.getParamTextField());
				attrMap.put("paramValueField", item.getParamValueField());
				vo.setAttributes(attrMap);
				loadChildrens(module, view, vo, item, subtabId, relationKeyId, customSql);
				list.add(vo);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}

		return list;
	}

	/**
	 * 按分类类型加载节点的下级节点
	 * 
	 * @param module
	 * @param view
	 * @param vo
	 * @param item
	 * @param subtabId
	 * @param relationKeyId
	 * @param customSql
	 */
	private void loadChildrens(Module module, View view, TreeVO vo, NavigationClassification item, Long subtabId,
			Long relationKeyId, String customSql) {
		// Classification type "0" is a manually maintained tree, so its children are the stored
		// sub-classifications; every other type generates children according to intelligenceType.
		if ("0".equals(item.getClassificationType())) {
			vo.setIconCls("fa fa-file-text-o");
			// Passing the node with a null list makes loadSubItem take the parent id from
			// vo.getId() and attach the results to vo.
			loadSubItem(null, vo, null);
		} else {
			vo.setIconCls("fa fa-file-o");
			// A switch on a String throws NullPointerException when intelligenceType is null, and
			// with no default branch any other value leaves the node without children.
			switch (item.getIntelligenceType()) {
			case "0":
				// Starting with "1=1" lets every later filter be appended the same way, as " and
				// ...". With subtab column order_id and relationKeyId 42 the string becomes "
				// where 1=1  and order_id=42".
				String str = " where 1=1 ";
				// 是否存在子表 - 筛选;
				if (subtabId != null && relationKeyId != null) {
					Subtab subtab = subtabService.getSubtabById(subtabId);
					str = str + " and " + subtab.getTargetColumns() + "=" + relationKeyId;
				}
				if (!StringUtils.isEmpty(customSql)) {
					// The client sends the extra condition encoded; it is decoded and passed to
					// CustomSqlGuard.validate for the current SQL dialect before it is wrapped in
					// parentheses.
					String customSqlTemp = CustomSqlGuard.decode(customSql);
					// 自定义where条件，做安全校验
					CustomSqlGuard.validate(customSqlTemp, DataSourceConfig.getSqlDialect());
					str = str + " and (" + customSqlTemp + ")";
				}
				// The classification's own condition is appended as stored, without surrounding
				// parentheses.
				if (!StringUtils.isEmpty(item.getCustomCondition()))
					str = str + " and " + item.getCustomCondition();

				// A view's sqlWhere takes the place of the soft-delete filter: delete_state=0 is
				// added only when there is no view and the module has soft delete enabled.
				if (view != null) {
					// view有sqlwhere才添加
					if (!StringUtils.isEmpty(view.getSqlWhere())) {
						String where = view.getSqlWhere();
						// Placeholders written as ${...} are resolved by ExpressionParser before
						// the text is placed in the query; a condition without them is used as is.
						if (where.contains("${")) {
							//解析{公式参数}
							ExpressionParser parser = new ExpressionParser();
							where = parser.parsing(where);
						}
						str = str + " and (" + where + ") ";
					}
				} else if (module.getEnableSoftDelete() != null && module.getEnableSoftDelete().booleanValue() == true
						&& view == null) {
					str = str + " and delete_state=0 ";
				}
				// Passing sortNum 0 makes the first level use the classification column with the
				// smallest sort_num above zero.
				loadSubItemIntelligence(null, view, vo, module, item, 0, str);
				break;
			case "1": // 关键词分类
				loadKeywordItem(null, vo, item);
				break;
			case "2": // 组织机构分类
				loadOrganizationItem(null, vo, item);
				break;
			case "3": // 表字段分类
				loadTableItem(null, vo, item);
				break;
			}
		}
		// Roots loaded here are always returned expanded, whether or not any children were found.
		vo.setState("open");
	}

	/**
	 * 通过树形结构加载导航分类信息 - for 主界面顶部分类展现时使用
	 * 
	 * @param moduleId
	 * @param viewId
	 * @param subtabId
	 * @return
	 */
	@RequestMapping("/listClassificationByTreeForTop")
	@ResponseBody
	@RequiresUser
	public Object listClassificationByTreeForTop(Long moduleId, Long viewId, Long subtabId, Long relationKeyId,String customSql) {
		// Unlike listClassificationByTree, this endpoint ignores viewIdentify and never filters by
		// classificationId from the request.
		List<TreeVO> list = new ArrayList<TreeVO>();
		View view = null;
		Module module = moduleService.getByIdModule(moduleId);
		QueryWrapper<NavigationClassification> queryWrapper = new QueryWrapper<NavigationClassification>();
		queryWrapper.eq("parent_id", 0).eq("module_id", moduleId);
		// 读取视图
		if (viewId != null) {
			view = viewService.getViewById(viewId);
			// A view can limit the roots with a comma list in navClassifyIds: "3,7" becomes
			// classification_id in ("3","7").
			if (view != null && view.getNavClassifyIds() != null && view.getNavClassifyIds().length() > 0) {
				queryWrapper.in("classification_id", Arrays.asList(view.getNavClassifyIds().split(",")));
			}
		}

		queryWrapper.orderByAsc("sort_num");

		try {
			List<NavigationClassification> itemList = classificationService.list(queryWrapper);
			for (NavigationClassification item : itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(item.getClassificationId());
				vo.setText(item.getClassificationName());
				Map<String, Object> attrMap = new HashMap<String, Object>();
				attrMap.put("classificationType", item.getClassificationType());
				attrMap.put("paramTextField", item.getParamTextField());
				attrMap.put("paramValueField", item.getParamValueField());
				vo.setAttributes(attrMap);
				// This initial icon is immediately replaced by the type-dependent branch below.
				vo.setIconCls("fa fa-file-text-o");
				if ("0".equals(item.getClassificationType()))
					vo.setIconCls("fa fa-file-text-o");
				else
					vo.setIconCls("fa fa-file-o");
				// 如果存在默认展开编号，则进行递归加载
				if (view != null && view.getDefExpandNavClassifyId() != null
						&& view.getDefExpandNavClassifyId().equals(item.getClassificationId()))
					loadChildrens(module, view, vo, item, subtabId, relationKeyId, customSql);
				else
					vo.setState("closed");
				list.add(vo);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}

		return list;
	}

	/**
	 * 加载单个导航分类的下级节点
	 * 
	 * @param moduleId
	 * @param viewId
	 * @param viewIdentify
	 * @param subtabId
	 * @param relationKeyId
	 * @param customSql
	 * @param classificationId
	 * @return
	 */
	@RequestMapping("/listClassificationByTreeForSingle")
	@ResponseBody
	@RequiresUser
	public Object listClassificationByTreeForSingle(Long moduleId, Long viewId, String viewIdentify, Long subtabId,
			Long relationKeyId, String customSql, Long classificationId) {
		// Returns the direct children of one classification as a flat list instead of wrapping
		// them in a root node. A null classificationId fails at toString inside the try, so the
		// caller receives an error response.
		List<TreeVO> list = new ArrayList<TreeVO>();
		try {
			NavigationClassification item = classificationService.getNavigationClassificationById(classificationId.toString());
			// A manual classification passes the list and its own id, so loadSubItem adds the
			// first level of sub-classifications straight into the result list.
			if ("0".equals(item.getClassificationType()))
				loadSubItem(list, null, item.getClassificationId());
			else {
				switch (item.getIntelligenceType()) {
				case "0":
					// The module comes from the classification row, not from the moduleId
					// parameter; moduleId is used only to resolve viewIdentify below.
					Module module = moduleService.getByIdModule(item.getModuleId());
					String str = " where 1=1 ";
					// 是否存在子表 - 筛选;
					if (subtabId != null && relationKeyId != null) {
						Subtab subtab = subtabService.getSubtabById(subtabId);
						str = str + " and " + subtab.getTargetColumns() + "=" + relationKeyId;
					}
					if (!StringUtils.isEmpty(customSql)) {
						String customSqlTemp = CustomSqlGuard.decode(customSql);
						// 自定义where条件，做安全校验
						CustomSqlGuard.validate(customSqlTemp, DataSourceConfig.getSqlDialect());
						str = str + " and (" + customSqlTemp + ")";
					}
					View view = null;
					// 自定义where条件
					if (!StringUtils.isEmpty(item.getCustomCondition()))
						str = str + " and " + item.getCustomCondition();
					// The view is chosen here rather than up front: viewId counts only when it is
					// positive, and viewIdentify is used only when moduleId is present.
					if (viewId != null || !StringUtils.isEmpty(viewIdentify)) {
						if (viewId != null && viewId > 0)
							view = viewService.getViewById(viewId);
						else if (!StringUtils.isEmpty(viewIdentify) && !StringUtils.isEmpty(moduleId))
							view = viewService.getViewByModuleIdAndIdentify(moduleId, viewIdentify);
						if (view != null && StringUtils.isEmpty(view.getSqlWhere()) == false) {
							String where = view.getSqlWhere();
							if (where.contains("${")) {
								ExpressionParser parser = new ExpressionParser();
								where = parser.parsing(where);
							}
							str = str + " and (" + where + ") ";
						}
					} else if (module.getEnableSoftDelete() != null && module.getEnableSoftDelete().booleanValue() == true
							&& viewId == null && StringUtils.isEmpty(viewIdentify)) {
						str = str + " and delete_state=0 ";
					}
					// The null parent node makes the first level of generated values go into the
					// list.
					loadSubItemIntelligence(list, view, null, module, item, 0, str);
					break;
				case "1": // 关键词分类
					loadKeywordItem(list, null, item);
					break;
				case "2": // 组织机构分类
					loadOrganizationItem(list, null, item);
					break;
				case "3": // 表字段分类
					loadTableItem(list, null, item);
					break;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
		return list;
	}

	/**
	 * 递归加载分类信息
	 * 
	 * @param list
	 * @param parentNode
	 * @param parentClassificationId
	 */
	private void loadSubItem(List<TreeVO> list, TreeVO parentNode, Long parentClassificationId) {
		// A parent node's id takes precedence over the explicit id. Recursive calls pass the child
		// node, so from the second level on the third argument has no effect. Every caller
		// supplies either the list or the parent node.
		parentClassificationId = parentNode != null ? parentNode.getId() : parentClassificationId;
		QueryWrapper<NavigationClassification> queryWrapper = new QueryWrapper<NavigationClassification>();
		queryWrapper.eq("parent_id", parentClassificationId).orderByAsc("sort_num");
		List<NavigationClassification> itemList = classificationService.list(queryWrapper);
		// When nothing is found, no children list is set at all, which is how leaves are
		// recognised further up.
		if (itemList.size() > 0) {
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for (NavigationClassification item : itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(item.getClassificationId());
				vo.setText(item.getClassificationName());
				vo.setIconCls("fa fa-file-text-o");
				vo.setState("open");
				Map<String, Object> attrMap = new HashMap<>();
				// Stored as the Integer 0, whereas the root nodes carry the row's own
				// classificationType value.
				attrMap.put("classificationType", 0);
				vo.setAttributes(attrMap);

				loadSubItem(list, vo, parentClassificationId);
				// The "open" set above is provisional: a node with children ends up "closed" and a
				// leaf "open", and the same pattern is used in every loader below.
				if (vo.getChildren() != null && vo.getChildren().size() > 0)
					vo.setState("closed");
				else
					vo.setState("open");
				childrenList.add(vo);
			}
			if (parentNode != null)
				parentNode.setChildren(childrenList);
			else
				list.addAll(childrenList);
		}
	}

	/**
	 * 根據字段信息自動加載分類節點
	 * 
	 * @param list
	 *            分類列表
	 * @param view
	 *            视图
	 * @param parentNode
	 *            上级节点
	 * @param module
	 *            模块
	 * @param item
	 *            分类
	 * @param sortNum
	 *            排序号
	 * @param str
	 *            筛选条件
	 */
	private void loadSubItemIntelligence(List<TreeVO> list, View view, TreeVO parentNode, Module module, NavigationClassification item, int sortNum, String str) {

		// Each call handles one level, using the column with the smallest sort_num greater than
		// sortNum. With columns at sort_num 1, 2 and 3, a call with 0 uses column 1, its children
		// use column 2 and then column 3, and at column 3 nothing higher exists, so recursion
		// stops.
		Long classificationId = item.getClassificationId();
		QueryWrapper<NavigationClassificationColumn> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("classification_id", classificationId);
		queryWrapper.gt("sort_num", sortNum).orderByAsc("sort_num");

		List<NavigationClassificationColumn> itemList = classificationColumnService.list(queryWrapper);
		NavigationClassificationColumn classificationColumn = null;
		if (itemList.size() > 0) {
			classificationColumn = itemList.get(0);
		}
		List<TreeVO> childrenList = new ArrayList<TreeVO>();
		if (classificationColumn != null) {
			// The FROM clause is the module's main table unless the view supplies a non-empty
			// sqlFrom.
			String sqlFrom = module.getMainTableName();
			if (view != null && view.getSqlFrom() != null && !"".equals(view.getSqlFrom()))
				sqlFrom = view.getSqlFrom();

			// 是否开始数据安全
			if (module.getEnableDataSecret() != null && module.getEnableDataSecret() == true) {
				// 获取用户的密级
				Subject currentUser = SecurityUtils.getSubject();
				Session session = currentUser.getSession();
				User user = (User) session.getAttribute("user");
				int userSecurityLevel = 0;
				if (user.getSecurityLevel() != null) {
					userSecurityLevel = user.getSecurityLevel();
				}
				// 用户密级对用户显示的影响
				str = str + " and (security_code<=" + userSecurityLevel + " or security_code is null)";
			}
			// With column status, table orders, str " where 1=1 " and sortType asc this builds
			// "select status from orders where 1=1  group by status order by status asc", giving
			// one row per distinct value.
			String sql = "select " + classificationColumn.getColumnName() + " from " + sqlFrom + str + " group by "
					+ classificationColumn.getColumnName() + " order by " + classificationColumn.getColumnName() + " "
					+ classificationColumn.getSortType();
			logger.info("************sql:" + sql);
			try {
				List<String> sqlMap = jdbcTemplate.queryForList(sql, String.class);
				for (int j = 0; j < sqlMap.size(); j++) {
					String st = "";
					TreeVO vo = new TreeVO();
					// Generated nodes all carry id 0; the page identifies them by their text and
					// the paramTextField and paramValueField attributes.
					vo.setId(0L);
					String value = sqlMap.get(j);
					if (value == null) {
						// A NULL group is shown with this fixed label instead of an empty text.
						vo.setText("空值(NULL)");
					} else {
						vo.setText(value);
					}
					vo.setIconCls("fa fa-file-text-o");
					vo.setState("open");
					Map<String, Object> attrMap = new HashMap<>();
					attrMap.put("classificationType", 1);
					attrMap.put("paramTextField", item.getParamTextField());
					attrMap.put("paramValueField", item.getParamValueField());
					vo.setAttributes(attrMap);
					// The existence of a later column is checked again for every value; only if
					// one exists is the next level loaded under this value.
					QueryWrapper<NavigationClassificationColumn> queryGt = new QueryWrapper<>();
					queryGt.eq("classification_id", classificationId);
					queryGt.gt("sort_num", classificationColumn.getSortNum());
					List<NavigationClassificationColumn> gtList = classificationColumnService.list(queryGt);
					if (gtList.size() > 0) {
						// 值中的单引号需转义，避免拼接出错误的sql
						if (value != null)
							st = str + " and " + classificationColumn.getColumnName() + " = '" + value.replace("'", "''") + "'";
						else
							st = str + " and " + classificationColumn.getColumnName() + " is null";
						// Passing the current column's sort_num makes the child call pick the next
						// column in order.
						loadSubItemIntelligence(list, view, vo, module, item, classificationColumn.getSortNum(), st);
					}
					if (vo.getChildren() != null && vo.getChildren().size() > 0)
						vo.setState("closed");
					else
						vo.setState("open");
					childrenList.add(vo);
				}

				// Unlike the other loaders, the children list is attached even when the query
				// returned no rows.
				if (parentNode != null)
					parentNode.setChildren(childrenList);
				else
					list.addAll(childrenList);

			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				// Wrapping the error lets it reach the endpoint's catch block, which reports it as
				// an AjaxResponse error.
				throw new RuntimeException(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * 加载关键词类型信息
	 * 
	 * @param list
	 * @param parentNode
	 * @param item
	 */
	private void loadKeywordItem(List list, TreeVO parentNode, NavigationClassification item) {
		// Keyword type "0" is hierarchical: loading starts from parameters with parent_id 0 and
		// descends through loadManyKeywordItem. Any other type lists every parameter of the
		// keyword as a flat level.
		Long keywordId = item.getKeywordId();
		String keywordType = item.getKeywordType();
		QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("keyword_id", keywordId);
		if ("0".equals(keywordType)) {
			queryWrapper.eq("parent_id", 0);
		}
		List<KeywordParam> itemList = keywordParamService.list(queryWrapper);

		if (itemList.size() > 0) {
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for (KeywordParam keywordParam : itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(keywordParam.getParamId());
				vo.setText(keywordParam.getParamName());
				vo.setIconCls("fa fa-file-text-o");
				vo.setState("open");
				Map<String, Object> attrMap = new HashMap<>();
				attrMap.put("classificationType", 1);
				// "value" carries the parameter value so that a clicked keyword node filters on
				// the value rather than the displayed name.
				attrMap.put("value", keywordParam.getParamValue());
				attrMap.put("paramTextField", item.getParamTextField());
				attrMap.put("paramValueField", item.getParamValueField());
				vo.setAttributes(attrMap);
				if ("0".equals(keywordType))
					loadManyKeywordItem(vo, keywordParam, item);
				if (vo.getChildren() != null && vo.getChildren().size() > 0)
					vo.setState("closed");
				else
					vo.setState("open");
				childrenList.add(vo);
			}
			if (parentNode != null)
				parentNode.setChildren(childrenList);
			else
				list.addAll(childrenList);
		}
	}

	/**
	 * 加载多级关键词（递归）
	 * 
	 * @param parentNode
	 * @param keywordParam
	 * @param item
	 */
	private void loadManyKeywordItem(TreeVO parentNode, KeywordParam keywordParam, NavigationClassification item) {
		// Children are matched on parent_id alone, not keyword_id; recursion ends at parameters
		// that have no children.
		QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("parent_id", keywordParam.getParamId());

		List<KeywordParam> itemList = keywordParamService.list(queryWrapper);
		if (itemList.size() > 0) {
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for (KeywordParam subKeywordParam : itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(subKeywordParam.getParamId());
				vo.setText(subKeywordParam.getParamName());
				vo.setIconCls("fa fa-file-text-o");
				vo.setState("open");
				Map<String, Object> attrMap = new HashMap<>();
				attrMap.put("classificationType", 1);
				attrMap.put("value", subKeywordParam.getParamValue());
				attrMap.put("paramTextField", item.getParamTextField());
				attrMap.put("paramValueField", item.getParamValueField());
				vo.setAttributes(attrMap);
				loadManyKeywordItem(vo, subKeywordParam, item);

				if (vo.getChildren() != null && vo.getChildren().size() > 0)
					vo.setState("closed");
				else
					vo.setState("open");
				childrenList.add(vo);
			}
			parentNode.setChildren(childrenList);
		}
	}

	/**
	 * 加载组织机构分类信息
	 * 
	 * @param list
	 * @param parentNode
	 * @param item
	 */
	private void loadOrganizationItem(List list, TreeVO parentNode, NavigationClassification item) {
		// Range "0" starts from every top-level department, "1" from the logged-in user's
		// department and "2" from the configured organizationId. Any other value adds no
		// condition, so every department becomes a root and its sub-departments are repeated
		// beneath it.
		String organizationRange = item.getOrganizationRange();
		Long organizationId = item.getOrganizationId();
		QueryWrapper<Dept> queryWrapper = new QueryWrapper<>();
		if ("0".equals(organizationRange)) {
			queryWrapper.eq("parent_id", 0);
		} else if ("1".equals(organizationRange)) {
			// 获取登录用户
			Subject currentUser = SecurityUtils.getSubject();
			Session session = currentUser.getSession();
			User user = (User) session.getAttribute("user");
			queryWrapper.eq("dept_id", user.getDeptId());
		} else if ("2".equals(organizationRange)) {
			queryWrapper.eq("dept_id", organizationId);
		}
		List<Dept> itemList = deptService.list(queryWrapper);
		if (itemList.size() > 0) {
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for (Dept dept : itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(dept.getDeptId());
				vo.setText(dept.getDeptName());
				vo.setIconCls("fa fa-file-text-o");
				vo.setState("open");
				Map<String, Object> attrMap = new HashMap<>();
				attrMap.put("classificationType", 1);
				attrMap.put("paramTextField", item.getParamTextField());
				attrMap.put("paramValueField", item.getParamValueField());
				vo.setAttributes(attrMap);
				// Each root department's whole subtree is loaded now, so the tree arrives fully
				// expanded.
				loadOrganization(vo, dept, item);

				if (vo.getChildren() != null && vo.getChildren().size() > 0)
					vo.setState("closed");
				else
					vo.setState("open");
				childrenList.add(vo);
			}
			if (parentNode != null)
				parentNode.setChildren(childrenList);
			else
				list.addAll(childrenList);
		}

	}

	/**
	 * 递归加载下级部门
	 */
	private void loadOrganization(TreeVO parentNode, Dept dept, NavigationClassification item) {
		// Recurses on parent_id until a department has no sub-departments, which leaves that node
		// without a children list.
		QueryWrapper<Dept> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("parent_id", dept.getDeptId());
		List<Dept> itemList = deptService.list(queryWrapper);
		if (itemList.size() > 0) {
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for (Dept subDept : itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(subDept.getDeptId());
				vo.setText(subDept.getDeptName());
				vo.setIconCls("fa fa-file-text-o");
				vo.setState("open");
				Map<String, Object> attrMap = new HashMap<>();
				attrMap.put("classificationType", 1);
				attrMap.put("paramTextField", item.getParamTextField());
				attrMap.put("paramValueField", item.getParamValueField());
				vo.setAttributes(attrMap);
				loadOrganization(vo, subDept, item);

				if (vo.getChildren() != null && vo.getChildren().size() > 0)
					vo.setState("closed");
				else
					vo.setState("open");
				childrenList.add(vo);
			}
			parentNode.setChildren(childrenList);
		}
	}

	/**
	 * 加载表字段分类类型
	 * 
	 * @param list
	 * @param parentNode
	 * @param item
	 */
	@SuppressWarnings("unchecked")
	private void loadTableItem(List list, TreeVO parentNode, NavigationClassification item) {
		// Builds the select list from whichever source fields are set: text name and value id give
		// "select name,id from" the source table, and when only one is set only that column is
		// selected.
		String textField = item.getSourceTextField();
		String valueField = item.getSourceValueField();
		// TODO 做sql安全校验
		String fields = "";
		if (textField == null || "".equals(textField)) {
		} else {
			fields = textField;
		}
		if (valueField == null || "".equals(valueField)) {
		} else {
			if (!"".equals(fields)) {
				fields += ",";
			}
			fields += valueField;
		}
		String strSql = "select " + fields + " from " + item.getSourceTableName();
		if (item.getSourceSqlWhere() != null && !"".equals(item.getSourceSqlWhere())) {
			String sqlWhere = item.getSourceSqlWhere();
			if (sqlWhere.contains("${")) {
				//解析{公式参数}
				ExpressionParser parser = new ExpressionParser();
				sqlWhere = parser.parsing(sqlWhere);
			}
			// The source condition is appended after any ${...} placeholders have been resolved by
			// ExpressionParser.
			strSql = strSql + " where " + sqlWhere;
		}
		try {
			// Spring's default row mapping puts each row in a case-insensitive map, so the field
			// names need not match the database's case.
			List<Map<String, Object>> dataList = jdbcTemplate.queryForList(strSql);
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for (Map<String, Object> map : dataList) {
				TreeVO vo = new TreeVO();
				// The value column is parsed as a Long through its string form, so a non-numeric
				// value throws and is rethrown below; a row without the value column gets id 0.
				if (map.containsKey(valueField))
					vo.setId(Long.valueOf(String.valueOf(map.get(valueField))));
				else
					vo.setId(0L);
				// The text column must be non-null in every row, because toString is called on it
				// directly.
				vo.setText(map.get(textField).toString());
				vo.setIconCls("fa fa-file-text-o");
				vo.setState("open");
				Map<String, Object> attrMap = new HashMap<>();
				attrMap.put("classificationType", 1);
				attrMap.put("paramTextField", item.getParamTextField());
				attrMap.put("paramValueField", item.getParamValueField());
				vo.setAttributes(attrMap);

				// Table entries form a single level; no node gets children.
				childrenList.add(vo);
			}
			if (parentNode != null)
				parentNode.setChildren(childrenList);
			else
				list.addAll(childrenList);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}

	/**
	 * 编辑导航分类子项
	 * 
	 * @param classificationId
	 *            导航分类编号
	 * @param parentId
	 *            父级编号
	 * @param moduleId
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/editNavigationClassification")
	@RequiresUser
	public ModelAndView editNavigationClassification(Long classificationId, Long parentId, Long moduleId) throws Exception {
		ModelAndView mav = new ModelAndView("config/navigationClassification/editNavigationClassification");
		NavigationClassification classification = null;
		// For an existing classification, the parent name and parentId shown on the page are taken
		// from the stored row, and whatever parentId was passed in is ignored.
		if (classificationId != null && classificationId > 0) {
			classification = classificationService.getNavigationClassificationById(classificationId.toString());
			String parentName = "";
			// Comparing the Long parent id with 0 unboxes it, so a row with a null parent_id
			// throws here.
			if (classification.getParentId() != 0) {
				NavigationClassification parentClassification = classificationService.getNavigationClassificationById(classification.getParentId().toString());
				parentName = parentClassification.getClassificationName();
				parentId = classification.getParentId();
			} else {
				// The label used for top-level classifications, whose parent is shown as id 0.
				parentName = "顶级分类";
				parentId = 0L;
			}
			mav.addObject("parentName", parentName);
		} else {
			classification = new NavigationClassification();
			classification.setClassificationType("0");
			classification.setParentId(parentId);
			// A new item goes to the end of its siblings: if the highest sort_num under this
			// parent in this module is 4, the new item gets 5.
			int sortNum = classificationService.selectMaxSortNum(parentId, moduleId);
			classification.setSortNum(sortNum + 1);
			// A child inherits its parent's classification type so that a subtree does not mix
			// types; a null parentId throws when unboxed in this comparison.
			if (parentId > 0) {
				NavigationClassification parentClassification = classificationService.getNavigationClassificationById(parentId.toString());
				classification.setClassificationType(parentClassification.getClassificationType());
			}
			if (moduleId != null)
				classification.setModuleId(moduleId);
		}
		mav.addObject("classification", classification);
		return mav;
	}

	/**
	 * 保存导航分类数据项
	 * 
	 * @param classification
	 *            实体
	 * @return Object
	 */
	@RequestMapping(value = "/saveNavigationClassification", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.SAVE")
	@ConfigLog(moduleName = "导航分类管理", operateType = OperateType.修改, action = "保存导航分类信息")
	public Object saveNavigationClassificatn(@RequestBody NavigationClassification classification) {
		// The session user is read before the try block, so a missing session user throws out of
		// this method instead of producing an error response.
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");

		boolean ret = false;
		try {
			// A null id means insert: creation time and user are stamped, and a child copies its
			// parent's type, overriding what the client sent.
			if (classification.getClassificationId() == null) {
				classification.setCreateTime(new Date());
				classification.setCreateUserId(user.getUserId());
				classification.setCreateUserName(user.getTrueName());
				if (classification.getParentId() > 0) {
					NavigationClassification clf = classificationService
							.getNavigationClassificationById(classification.getParentId().toString());
					classification.setClassificationType(clf.getClassificationType());
				}
				ret = classificationService.saveOrUpdate(classification);
			} else {
				// Updates stamp only the modification time and leave the creation fields as they
				// are.
				classification.setModifyTime(new Date());
				String classificationId = classification.getClassificationId().toString();
				ret = classificationService.saveNavigationClassification(classification, classificationId);
			}
			// A false result from the service produces a generic failure message rather than an
			// exception.
			if (ret)
				return new AjaxResponse(classification);
			else
				return new AjaxResponse(new ErrorInfo("保存失败！"), false);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}

	/**
	 * 删除导航分类及其子项
	 * 
	 * @param id
	 *            导航分类编号
	 * @return Object
	 */
	@RequestMapping(value = "/deleteNavigationClassificatn", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.DELETE")
	@ConfigLog(moduleName = "导航分类管理", operateType = OperateType.删除, action = "删除导航分类信息")
	public Object deleteNavigationClassificatn(@RequestBody String id) {
		try {
			// The id is the raw request body string. The row is deleted first, then its column
			// settings, then every descendant, and only the result of the first delete decides the
			// response.
			boolean ret = classificationService.deleteNavigationClassificationById(id);
			classificationColumnService.deleteClassificationColumn(id.toString());
			deleteLoadSubItem(id);
			if (ret)
				return new AjaxResponse(true);
			else
				return new AjaxResponse(new ErrorInfo("删除失败！"), false);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}

	/**
	 * 递归删除子项
	 * 
	 * @param id
	 *            编号
	 */
	private void deleteLoadSubItem(String id) {
		// Walks the subtree depth-first: for each child it deletes the row and its column
		// settings, then descends into that child's own children.
		QueryWrapper<NavigationClassification> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("parent_id", id).orderByAsc("sort_num");
		List<NavigationClassification> itemList = classificationService.list(queryWrapper);
		for (NavigationClassification item : itemList) {
			classificationService.deleteNavigationClassificationById(item.getClassificationId().toString());
			classificationColumnService.deleteClassificationColumn(item.getClassificationId().toString());
			deleteLoadSubItem(item.getClassificationId().toString());
		}
	}

	/**
	 * 根据分类编号获取导航分类数据
	 * 
	 * @param classificationId
	 *            分类编号
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getByidClassification")
	@ResponseBody
	public Object getByidClassification(Long classificationId) throws Exception {
		// The entity is serialized directly; a null classificationId throws before the service is
		// called.
		NavigationClassification classification = classificationService.getNavigationClassificationById(classificationId.toString());
		return classification;
	}

	/**
	 * 选择分类字段界面
	 * 
	 * @param classificationId
	 * @param moduleId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping("/selectManualColumnIndex")
	public ModelAndView selectManualColumnIndex(String classificationId, Long moduleId) throws Exception {
		ModelAndView mav = null;
		NavigationClassification classification = classificationService.getNavigationClassificationById(classificationId);
		// Only manual classifications get the condition editor; every other type opens the
		// intelligence column page, which receives no column list.
		if ("0".equals(classification.getClassificationType())) {
			mav = new ModelAndView("config/navigationClassification/selectManualColumn");
			Module module = moduleService.getByIdModule(moduleId);
			List<TableColumn> columnList = columnService.getColumnListByTableId(module.getMainTableId());
			List<NavigationClassificationColumn> classifiCationcolumnList = classificationColumnService
					.getListColumnByClassificationId(classificationId);
			// Both maps are keyed by column name, so when two stored settings share a column the
			// later one wins.
			Map<String, String> map = new HashMap<>();
			Map<String, String> tmap = new HashMap<>();
			List<SelectConditionColumnVO> conditionColumnList = new ArrayList<>();
			if (classifiCationcolumnList.size() > 0) {
				for (NavigationClassificationColumn classifiCationcolumn : classifiCationcolumnList) {
					map.put(classifiCationcolumn.getColumnName(),
							classifiCationcolumn.getDefaultValue());
					tmap.put(classifiCationcolumn.getColumnName(), classifiCationcolumn.getSelectCondition());
				}
			}
			for (TableColumn column : columnList) {
				SelectConditionColumnVO cc = new SelectConditionColumnVO();
				cc.setColumnName(column.getColumnName());
				cc.setDisplayName(column.getDisplayName());
				// A stored default value restores the saved condition as well. A column whose
				// stored default is null falls back to an empty value and "=", even if a condition
				// was saved for it.
				if (map.get(column.getColumnName()) != null) {
					cc.setDefaultValue(map.get(column.getColumnName()));
					cc.setSelectCondition(tmap.get(column.getColumnName()));
				} else {
					cc.setDefaultValue("");
					cc.setSelectCondition("=");
				}
				conditionColumnList.add(cc);
			}
			// The "#custom_sql#" pseudo column is always appended after the real columns, and its
			// saved value is restored the same way.
			SelectConditionColumnVO cc = new SelectConditionColumnVO();
			cc.setColumnName("#custom_sql#");
			cc.setDisplayName("自定义条件");
			if (map.get("#custom_sql#") != null) {
				cc.setDefaultValue(map.get("#custom_sql#"));
				cc.setSelectCondition(tmap.get("#custom_sql#"));
			} else {
				cc.setDefaultValue("");
				cc.setSelectCondition("=");
			}
			conditionColumnList.add(cc);
			mav.addObject("columnList", conditionColumnList);
		} else {
			mav = new ModelAndView("config/navigationClassification/selectIntelligenceColumn");
		}
		mav.addObject("classificationId", classificationId);
		mav.addObject("moduleId", moduleId);
		return mav;
	}

	/**
	 * 根据导航分类编号获取字段列表
	 * 
	 * @param classificationId
	 * @param moduleId
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getIntelligenceColumnList")
	@ResponseBody
	public Object getIntelligenceColumnList(Long classificationId, Long moduleId) throws Exception {
		// The list depends only on the module's main table and is ordered by column_id; the
		// classificationId parameter does not affect it.
		Module module = moduleService.getByIdModule(moduleId);
		QueryWrapper<TableColumn> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("table_id", module.getMainTableId());
		queryWrapper.orderByAsc("column_id");
		List<TableColumn> columnList = columnService.list(queryWrapper);
		return columnList;
	}

	/**
	 * 获取上级导航分类界面
	 * 
	 * @param moduleId
	 * @param multiSelect
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("selectTopNavClassification")
	@RequiresUser
	public ModelAndView selectTopNavClassification(Long moduleId, Boolean multiSelect) throws Exception {
		// Passes the module and the single or multiple selection flag on to the selection page.
		ModelAndView mav = new ModelAndView("config/navigationClassification/selectTopNavClassification");
		mav.addObject("moduleId", moduleId);
		mav.addObject("multiSelect", multiSelect);
		return mav;
	}

	/**
	 * 获取上级导航分类列表
	 * 
	 * @param moduleId
	 * @return List<NavigationClassification> 列表
	 * @throws Exception
	 */
	@RequestMapping("/getTopNavClassificationList")
	@ResponseBody
	public Object getTopNavClassificationList(Long moduleId) throws Exception {
		// Uses the same root filter as the tree endpoints but returns the plain entities, with no
		// children loaded.
		QueryWrapper<NavigationClassification> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("parent_id", 0).eq("module_id", moduleId);
		queryWrapper.orderByAsc("sort_num");
		return classificationService.list(queryWrapper);
	}
}
