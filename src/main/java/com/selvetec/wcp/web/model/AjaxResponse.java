/*
 * Fixes the result type to Object; new AjaxResponse(true) binds to the Boolean constructor, a
 * success flag, while any other object becomes the result.
 */
package com.selvetec.wcp.web.model;

public class AjaxResponse extends AjaxResponseOfTResult<Object> {

    public AjaxResponse(Boolean success) {
        super(success);
    }

    public AjaxResponse(ErrorInfo error) {
        super(error, false);
    }

    public AjaxResponse(ErrorInfo error, Boolean unAuthorizedRequest) {
        super(error, unAuthorizedRequest);
    }

    public AjaxResponse(Object result) {
        super(result);
    }
}
