/*
 * Declares a single hook that converts an attachment and reports success as a boolean.
 */
package com.selvetec.wcp.delegate;

import com.selvetec.wcp.data.entity.management.Attach;

public interface AttachConverter {
    /**
     * 附件转换
     */
    public boolean convert(Attach attach);
}
