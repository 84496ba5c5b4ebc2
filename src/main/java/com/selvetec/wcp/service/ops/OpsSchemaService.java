/*
 * Schema browsing contract: list the tables, describe a table's columns, indexes and constraints
 * as row maps, and preview its rows.
 */
package com.selvetec.wcp.service.ops;

import java.util.List;
import java.util.Map;

public interface OpsSchemaService {

    List<String> listTables();

    List<Map<String, Object>> listColumns(String tableName);

    List<Map<String, Object>> listIndexes(String tableName);

    List<Map<String, Object>> listConstraints(String tableName);

    List<Map<String, Object>> previewTable(String tableName, int limit);
}
