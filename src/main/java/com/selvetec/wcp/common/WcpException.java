/*
 * Checked exception that carries only a message, with no cause.
 */
package com.selvetec.wcp.common;

public class WcpException extends Exception {
    private static final long serialVersionUID = -7856298091528340568L;

    public WcpException(String message) {
        super(message);
    }
}
