package com.selvetec.wcp.service.ops;

public interface OpsQueryService {

    /**
     * Execute one statement (after guard).
     *
     * @param maxRows max rows hint for {@code queryForList} / fetch cap semantics
     */
    OpsQueryResult execute(String sql, int maxRows);

    /**
     * For UPDATE/DELETE with WHERE, run {@code SELECT count(*) FROM table WHERE ...}.
     * Returns -1 when preview is not supported for this shape.
     */
    int previewAffectedRows(String sql);
}
