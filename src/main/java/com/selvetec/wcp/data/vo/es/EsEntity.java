/*
 * Describes one document to put into a full-text index: the target index and type, the document
 * id, and the field values as a map from field name to value.
 */
package com.selvetec.wcp.data.vo.es;

import java.util.Map;

/**
 * 批量建立全文索引的一条记录
 */
public class EsEntity {
    private String indexName;
    private String typeName;
    private String id;
    /**
     * Values are typed Object, so how each one is serialised depends on the code that reads the
     * map.
     */
    private Map<String, Object> data;

    public String getIndexName() {
        return indexName;
    }
    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }
    public String getTypeName() {
        return typeName;
    }
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public Map<String, Object> getData() {
        return data;
    }
    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
