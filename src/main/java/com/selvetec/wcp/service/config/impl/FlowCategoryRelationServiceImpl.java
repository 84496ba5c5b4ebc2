/*
 * Reads relations between flow categories and flow definitions through custom mapper queries,
 * adding only parameter assembly. One paged listing uses a MyBatis-Plus Page. The other builds an
 * offset-and-size map from an EasyUI-style paging input, and a companion count method takes the
 * same keyword and category id so a grid can show a total.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FlowCategoryRelationMapper;
import com.selvetec.wcp.data.entity.config.FlowCategoryRelation;
import com.selvetec.wcp.data.vo.config.FlowCategoryFlowDefinitionVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;
import com.selvetec.wcp.service.config.FlowCategoryRelationService;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class FlowCategoryRelationServiceImpl extends ServiceImpl<FlowCategoryRelationMapper, FlowCategoryRelation> implements FlowCategoryRelationService {

	@Override
	public Page<FlowCategoryFlowDefinitionVO> getFlowCategoryRelations(Page<FlowCategoryFlowDefinitionVO> page,String flowname) {
		// The mapper fills the records for this page, and setRecords stores them on the same Page
		// object, which is then returned.
		return page.setRecords(baseMapper.getFlowCategoryRelations(page, flowname));
	}

	@Override
	public List<FlowCategoryFlowDefinitionVO> selectWithFlow(PagedSortedAndFilteredInputDto pageInput, Long flowCategoryId) {
		Map<String, Object> data = new HashMap<>();
		int currPage = pageInput.getPage();
		int pageSize = pageInput.getRows();
		String keyWord = pageInput.getSearchText();
		String sort = pageInput.getSort();
		String order = pageInput.getOrder();
		// Turns the 1-based page number into a row offset. For example, page 3 with 20 rows gives
		// (3-1)*20 = 40, and page 1 gives 0.
		data.put("currIndex",(currPage-1)*pageSize);
		data.put("pageSize",pageSize);
		data.put("keyWord",keyWord);
		data.put("sort",sort);
		data.put("order",order);
		data.put("flowCategoryId",flowCategoryId);
		return baseMapper.selectWithFlow(data);
	}

	@Override
	public Integer selectCountWithFlow(PagedSortedAndFilteredInputDto pageInput, Long flowCategoryId) {
		Map<String, Object> data = new HashMap<>();
		String keyWord = pageInput.getSearchText();
		data.put("keyWord",keyWord);
		data.put("flowCategoryId",flowCategoryId);
		return baseMapper.selectCountWithFlow(data);
	}

	@Override
	public List<FlowCategoryRelation> selectFlowRelaion() {
		return baseMapper.selectFlowRelaion();
	}

	@Override
	public List<FlowDefinitionVO> getFlowDefinitionByCategoryId(Long flowCategoryId) {
		// Delegates straight to the mapper with the category id as its only parameter.
		return baseMapper.getFlowDefinitionByCategoryId(flowCategoryId);
	}
}
