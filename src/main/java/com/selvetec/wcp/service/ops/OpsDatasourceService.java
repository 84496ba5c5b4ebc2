/*
 * Supplies the OpsDatasource that describes the database the application itself runs on.
 */
package com.selvetec.wcp.service.ops;

import com.selvetec.wcp.data.entity.ops.OpsDatasource;

public interface OpsDatasourceService {

    OpsDatasource getSystemDatasource();
}
