/*
 * Declares the operations on a full-text search index: connecting, creating index libraries,
 * adding entries singly or in bulk, and deleting or clearing them. The asynchronous deleter in
 * this document connects first, deletes, and then closes the connection.
 */
package com.selvetec.wcp.engine;

import com.selvetec.wcp.data.vo.es.EsEntity;

import java.util.List;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkResponse;

/**
 * 全文索引创建组件
 *
 */
public interface FulltextIndexBuilder {

    /**
     * AsyncFulltextIndexBuilder attempts a delete only when this returns true.
     */
    boolean conn();

    boolean isIndexLibraryExists(String indexName);//索引名

    boolean createIndexLibrary(String indexName);//索引名字

    boolean createIndexLibrary(String indexName, String mappingJson);//索引名字和MappingJson

    String createIndex(String indexName, String typeName, String id, Map<String, Object> attachMap);

    BulkResponse createIndexBatch(List<EsEntity> esiEntityList);

    boolean deleteIndex(String indexName, String typeName, String id);//id：条目id

    boolean deleteIndexByModuleId(String indexName, String moduleId);

    boolean clearIndex(String indexName);//索引名

    void closeConn();

    boolean createIndexAttachLibrary();
}
