/*
 * Unchecked exception raised by flow engine code, with an optional cause for wrapped checked
 * failures.
 */
package com.selvetec.wcp.engine.flow;

/**
 * 流程引擎运行时异常
 */
public class FlowException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FlowException(String message) {
        super(message);
    }

    public FlowException(String message, Throwable cause) {
        super(message, cause);
    }
}
