/*
 * Connects to an Elasticsearch server through the high-level REST client and deletes indexed
 * documents, either one at a time by id or many at once by query. conn must run first: it closes
 * any earlier client, builds a new one from system settings and keeps it only if a ping succeeds.
 * The delete methods return false while no client is held. deleteIndexByModuleId and clearIndex
 * share deleteByQuery and differ only in the query. closeConn releases the client and resets it to
 * null, so the same instance can call conn again.
 */
package com.selvetec.wcp.engine;

import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.vo.es.EsEntity;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 全文索引创建组件：Elasticsearch 7 的 REST 接口，地址与账号取自 SystemConfig 的 elasticSearch 设置。
 * 每次 getBean 得到一个新实例（prototype），各调用方自己 conn / closeConn，连接互不干扰。
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ElasticsearchFulltextIndexBuilder implements FulltextIndexBuilder {

    private static final Logger logger = LoggerFactory.getLogger(ElasticsearchFulltextIndexBuilder.class);

    /** 模块id在索引文档中的字段名 */
    private static final String MODULE_ID_FIELD = "moduleId";

    /**
     * This is held between conn and closeConn. Null means not connected, and deleteIndex and
     * deleteByQuery both check it before sending anything.
     */
    private RestHighLevelClient client;

    @Override
    public boolean conn() {
        // Closing first stops a repeated conn from leaving the earlier client open.
        closeConn();
        try {
            SystemConfig config = SystemConfig.getInstance();
            // The port is read as a String. A null or non-numeric value throws
            // NumberFormatException, which the catch below logs, so conn returns false.
            RestClientBuilder builder = RestClient.builder(new HttpHost(config.getElasticSearchServerHost(),
                    Integer.parseInt(config.getElasticSearchServerPort()), "http"));
            // Boolean.TRUE.equals treats a null setting as false, so credentials are added only
            // when the setting is explicitly true.
            if (Boolean.TRUE.equals(config.getElasticSearchRequiresAuthentication())) {
                BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                credentials.setCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(config.getElasticSearchUserName(), config.getElasticSearchPassword()));
                // AuthScope.ANY sends the same user name and password to any host and realm this
                // client talks to.
                builder.setHttpClientConfigCallback(http -> http.setDefaultCredentialsProvider(credentials));
            }
            client = new RestHighLevelClient(builder);
            // A ping that answers false falls through to closeConn below, just like an exception
            // does, so whenever conn returns false the client field is null.
            if (client.ping(RequestOptions.DEFAULT)) {
                return true;
            }
        } catch (Exception e) {
            // Only the message is logged, at warn level, whereas the delete paths log the full
            // stack trace at error level.
            logger.warn("Elasticsearch 连接失败：" + e.getMessage());
        }
        closeConn();
        return false;
    }

    @Override
    public boolean isIndexLibraryExists(String indexName) {
        return false;
    }

    @Override
    public boolean createIndexLibrary(String indexName) {
        return false;
    }

    @Override
    public boolean createIndexLibrary(String indexName, String mappingJson) {
        return false;
    }

    @Override
    public String createIndex(String indexName, String typeName, String id, Map<String, Object> attachMap) {
        return null;
    }

    @Override
    public BulkResponse createIndexBatch(List<EsEntity> esiEntityList) {
        return null;
    }

    /** 删除一条索引；条目本就不在也算删除成功 */
    @Override
    public boolean deleteIndex(String indexName, String typeName, String id) {
        if (client == null) {
            return false;
        }
        try {
            // The ES 7 client does not throw for a missing document. It returns result NOT_FOUND,
            // which is non-null, so the delete still counts as done.
            DeleteResponse response = client.delete(new DeleteRequest(indexName, id), RequestOptions.DEFAULT);
            return response.getResult() != null;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean deleteIndexByModuleId(String indexName, String moduleId) {
        // A term query matches the stored value exactly without analysis, so moduleId must equal
        // the indexed term character for character.
        return deleteByQuery(indexName, QueryBuilders.termQuery(MODULE_ID_FIELD, moduleId));
    }

    /** 清空索引中的全部条目 */
    @Override
    public boolean clearIndex(String indexName) {
        return deleteByQuery(indexName, QueryBuilders.matchAllQuery());
    }

    private boolean deleteByQuery(String indexName, QueryBuilder query) {
        // A null or empty index name returns false before any request is built.
        if (client == null || indexName == null || indexName.isEmpty()) {
            return false;
        }
        try {
            DeleteByQueryRequest request = new DeleteByQueryRequest(indexName);
            request.setQuery(query);
            // 索引还不存在时没有可删的条目，不算失败
            request.setIndicesOptions(IndicesOptions.lenientExpandOpen());
            BulkByScrollResponse response = client.deleteByQuery(request, RequestOptions.DEFAULT);
            // The delete counts as a success only if no document failed to delete and no shard
            // search failed.
            return response.getBulkFailures().isEmpty() && response.getSearchFailures().isEmpty();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void closeConn() {
        if (client != null) {
            try {
                // A failing close is only logged. The client is still set to null below, so a
                // later conn can start fresh.
                client.close();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            client = null;
        }
    }

    @Override
    public boolean createIndexAttachLibrary() {
        return false;
    }
}
