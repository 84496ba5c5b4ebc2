/*
 * Serves the logged-in user's message list page, message detail view and JSON endpoints for
 * paging, saving, deleting and marking messages read. Every handler that touches data reads the
 * User stored under the Shiro session attribute "user" and passes its userId to the query or to
 * messageService, so each request is scoped to that user. The list page and viewMessage render the
 * same view with a "number" value; getMessagePageList treats a number of "1" as unread-only. Write
 * endpoints catch exceptions and return a failed AjaxResponse rather than propagating them.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.DateUtils;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.management.Message;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.MessageService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.UnauthorizedException;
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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 消息管理控制器类
 */
@Controller
@RequestMapping("/management/message")
public class MessageController {

	/**
	 * Does the paging, id lookup and per-user updates and counts that these handlers delegate to.
	 */
	@Autowired
	private MessageService messageService;
	
	private static final Logger logger = LoggerFactory.getLogger(MessageController.class);
	
	/**
	 * 消息列表页面
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value ={ "", "index"})
	@RequiresUser
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
	    ModelAndView mav = new ModelAndView("management/message/messageList");
	    // The value "2" differs from the "1" that getMessagePageList treats as unread-only.
	    mav.addObject("number", "2");
	    return mav;
	}
	
	/**
	 * 获取消息分页列表
	 * @param pageInput
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value ="/getMessagePageList")
	@ResponseBody
	@RequiresUser
	public Object getMessagePageList(PagedSortedAndFilteredInputDto pageInput, String isRead, String number) throws Exception{
		// Page index and page size come from the easyui grid's page and rows parameters.
		Page<Message> page = new Page<>(pageInput.getPage(), pageInput.getRows());
		QueryWrapper<Message> queryWrapper = new QueryWrapper<>();
		
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		// Limits results to messages received by the session user. The session must hold a User
		// here, because its id is read directly.
		queryWrapper.eq("receive_user_id", user.getUserId());
		
		String searchText = pageInput.getSearchText();
		// StringUtils.isEmpty is true for both null and "", so a blank search box adds no content
		// filter.
		if(!StringUtils.isEmpty(searchText)) {
			queryWrapper.like("message_content", searchText);
		}
		if(!StringUtils.isEmpty(isRead)) {
			queryWrapper.eq("is_read", isRead);
		}
		// number "1" adds is_read = 0. Conditions are ANDed, so this combines with any isRead
		// filter above.
		if("1".equals(number)) {
			queryWrapper.eq("is_read", 0);
		}
		// Newest messages come first.
		queryWrapper.orderByDesc("send_time");
		// Returns the matched total and only the current page's rows. For example, with 45
		// matches, rows=20 and page=3, total is 45 and the page holds 5 records.
		IPage<Message> messagePage = messageService.page(page, queryWrapper);
		DataTableVO<Message> dataTable=new DataTableVO<Message>();
		dataTable.setTotal(messagePage.getTotal());
		dataTable.setRows(messagePage.getRecords());
		return dataTable;
	}
	
	/**
	 * 查看消息
	 * @param number 消息状态
	 * @return
	 * @throws Exception
	 */
	@RequiresUser
	@RequestMapping(value = "/viewMessage")
	public ModelAndView viewMessage(String number) throws Exception {
		// Reuses the list view from index and passes number through unchanged; it is null when the
		// parameter is absent.
		ModelAndView mav = new ModelAndView("management/message/messageList");
		mav.addObject("number", number);
		return mav;
	}
	
	/**
	 * 展示消息
	 * @param messageId
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "/showMessage")
	@RequiresUser
	public ModelAndView showMessage(Long messageId) throws Exception {
		ModelAndView mav = new ModelAndView("management/message/showMessage");
		Message message = messageService.getById(messageId);
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		if (user == null) {
			throw new UnauthenticatedException();
		}
		// Only the receiver or the sender may view a message. A missing id raises the same
		// UnauthorizedException as someone else's message, so the two cases look identical to the
		// caller.
		if (message == null || (!Objects.equals(message.getReceiveUserId(), user.getUserId())
				&& !Objects.equals(message.getSendUserId(), user.getUserId()))) {
			throw new UnauthorizedException();
		}
		// The send time is formatted with DateUtils for display next to the message.
		String dateTime = DateUtils.getString(message.getSendTime());
		mav.addObject("message", message);
		mav.addObject("dateTime", dateTime);
		return mav;
	}
	
	/**
	 * 保存消息信息
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/saveMessage", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	public Object saveMessage(@RequestBody Message message) {
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		// Sender and receiver are both overwritten with the session user, replacing whatever the
		// client sent, so the saved message is addressed to its own sender.
		message.setSendUserId(user.getUserId());
		message.setSendUser(user.getTrueName());
		message.setReceiveUserId(user.getUserId());
		message.setReceiveUser(user.getTrueName());
		// Server-set defaults: send time is now, url is empty, and is_read 0 marks the message
		// unread.
		message.setSendTime(new Date());
		message.setUrl("");
		message.setIsRead(0);
		try {
			// A false result gives a generic save-failure message. An exception is logged, and its
			// own message is returned to the client.
			boolean ret = messageService.saveMessage(message);
			if (ret) {
				return new AjaxResponse(message);
			} else {
				return new AjaxResponse(new ErrorInfo("保存失败！"), false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}
	
	/**
	 * 删除消息信息
	 * @param idList id列表
	 * @return
	 */
	@RequestMapping(value = "/deleteMessage", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	@SystemLog(moduleName = "消息管理", operateType = OperateType.删除, action = "删除消息信息")
	public Object deleteMessage(@RequestBody ArrayList<Long> idList) {
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		try {
			// Passes the session user's id along with the ids, leaving any owner check to the
			// service.
			boolean ret = messageService.removeMessageByIds(idList, user.getUserId());
			if (ret) {
				return new AjaxResponse(true);
			} else {
				return new AjaxResponse(new ErrorInfo("删除失败！"), false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}
	
	/**
	 * 修改消息状态
	 * @param idList 消息ID列表
	 * @return Result
	 */
	@RequestMapping(value = "/updateRead", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	@SystemLog(moduleName = "消息管理", operateType = OperateType.修改, action = "修改消息状态")
	public Object updateRead(@RequestBody ArrayList<Long> idList) {
		// The session lookup sits inside the try, so a failure there also ends as the "修改失败"
		// response.
		try {
			Subject currentUser = SecurityUtils.getSubject();
			Session session = currentUser.getSession();
			User user = (User) session.getAttribute("user");
			// No result is checked; success is reported whenever no exception is thrown.
			messageService.setMessageForRead(idList, user.getUserId());
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo("修改失败！"), false);
		}
	}
	
	/**
	 * 设置本人所有未读消息为已读
	 * @return Result
	 */
	@RequestMapping(value = "/updateReadAll", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	@SystemLog(moduleName = "消息管理", operateType = OperateType.修改, action = "修改消息状态")
	public Object updateReadAll() {
		try {
			Subject currentUser = SecurityUtils.getSubject();
			Session session = currentUser.getSession();
			User user = (User) session.getAttribute("user");
			// Marks every unread message of the session user as read; as above, only an exception
			// produces a failure response.
			messageService.updateReadAll(user.getUserId());
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo("修改失败！"), false);
		}
	}
	
	/**
	 * 获取未读消息数量
	 */
	@RequestMapping(value = "/getUnreadMessageCount")
	@ResponseBody
	@RequiresUser
	public Object getUnreadMessageCount() {
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		// Unlike the other handlers, this one checks for a missing session user and raises
		// UnauthenticatedException. On success it returns the service's map directly, without an
		// AjaxResponse wrapper.
		if(user != null) {
			Map<String, String> map = messageService.getUnreadMessageCount(user.getUserId());
			return map;
		} else {
			throw new UnauthenticatedException();
		}
	}
	
	/**
	 * 获取新消息列表
	 * 
	 * @param maxId
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getMessageList")
	@ResponseBody
	@RequiresUser
	public Object getMessageList(Long maxId) throws Exception {
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		// maxId is passed through untouched to fetch newer messages for this user. The list is
		// returned as bare JSON, not wrapped in AjaxResponse.
		List<Message> messageList = messageService.getMessageList(user.getUserId(), maxId);
		return messageList;
	}
	
}
