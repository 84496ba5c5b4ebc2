/*
 * Serves keyword parameter rows and builds them into a tree for display. Simple lookups filter by
 * keyword_id through MyBatis-Plus wrappers, while the max sort number queries go to mapper
 * statements. The tree starts at a synthetic root with id 0 and grows by one child query per node,
 * matching each row's parent_id to its parent node's id. The finished tree is cached per keyword
 * id.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.KeywordParamMapper;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.service.management.KeywordParamService;
import com.selvetec.wcp.service.management.KeywordService;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 关键词参数表 服务实现类
 * </p>
 *
 */
@Service
public class KeywordParamServiceImpl extends ServiceImpl<KeywordParamMapper, KeywordParam> implements KeywordParamService {
     
    @Autowired
    private KeywordService keywordService;
   
	@Override
	public int selectMaxSortNum(Long keywordId) {
		return baseMapper.selectMaxSortNum(keywordId);
	}

	@Override
	public int selectMultiMaxSortNum(Long parentId, Long keywordId) {
		// The keys keywordId and parentId must match the names the mapper statement reads.
		Map<String, Long> map = new HashMap<>();
		map.put("keywordId", keywordId);
		map.put("parentId", parentId);
		return baseMapper.selectMultiMaxSortNum(map);
	}

	@Override
	public KeywordParam getKeywordParam(Long keywordId, String paramName) {
		QueryWrapper<KeywordParam> queryParam = new QueryWrapper<KeywordParam>();
    	queryParam.eq("keyword_id", keywordId);
    	queryParam.eq("param_name", paramName);
    	// getOne with a wrapper returns null when nothing matches and throws when more than one
    	// row shares this keyword and name.
    	return getOne(queryParam);
	}
	
	@Override
	public List<KeywordParam> getKeywordParamList(Long keywordId) {
		QueryWrapper<KeywordParam> queryParam = new QueryWrapper<KeywordParam>();
		queryParam.eq("keyword_id", keywordId);
		queryParam.orderByDesc("sort_num");
		return  list(queryParam);
	}

	@Override
	public List<KeywordParam> getKeywordParamListOrderBySortNumAsc(Long keywordId) {
		QueryWrapper<KeywordParam> queryParam = new QueryWrapper<KeywordParam>();
		queryParam.eq("keyword_id", keywordId);
		queryParam.orderByAsc("sort_num");
		return  list(queryParam);
	}

	@Override
	@Cacheable(value = "multiKeywordTreeCache", key = "#keywordId")
	public TreeVO getMulitKeywordTree(Long keywordId) {
		// The cache is keyed by keywordId alone, so a repeat call returns the stored tree without
		// running any child queries.
		TreeVO treeVO  = getKeywordParamByTree(keywordId);
		
		return treeVO;
	}

	private TreeVO getKeywordParamByTree(Long keywordId) {
		TreeVO vo = new TreeVO();
		// Id 0 is the parent_id value that top-level parameters must carry, because
		// loadSubKeywordParam looks up children by the node's id.
		vo.setId(0l);
		vo.setText("根参数");
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("value", "");
		vo.setAttributes(attributes);
		vo.setIconCls("fa fa-institution");
		vo.setState("open");
		
		loadSubKeywordParam(vo, keywordId);
		return vo;
	}
	
	/**
	 * Works depth-first: each child's subtree is filled before the child joins the list, so n
	 * parameters cost n + 1 queries. For example, with A under root 0 and B under A, queries run
	 * for 0, A and B, giving 0 → A → B.
	 */
	private void loadSubKeywordParam(TreeVO parentNode,Long keywordId) {
		QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<KeywordParam>();
		queryWrapper.eq("keyword_Id", keywordId);
		queryWrapper.eq("parent_id", parentNode.getId());
		queryWrapper.orderByAsc("sort_num");
		
		List<KeywordParam> itemList = list(queryWrapper);
		// A leaf node gets no children list at all, not an empty one.
		if (itemList.size() > 0) {
		List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for (KeywordParam item : itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(item.getParamId());
				vo.setText(item.getParamName());
				
				Map<String, Object> attributes = new HashMap<String, Object>();
				// The parameter value goes in attributes under the same value key that the root
				// fills with an empty string.
				attributes.put("value", item.getParamValue());
				vo.setAttributes(attributes);
				vo.setIconCls("fa fa-folder-o");
				vo.setState("open");
				loadSubKeywordParam(vo, keywordId);
				childrenList.add(vo);
			}
			parentNode.setChildren(childrenList);
		}
	}
}
