/*
 * JSON reply carrying a typed result plus the success, error and unAuthorizedRequest state from
 * BaseAjaxResponse; each constructor fixes success: true with a result, false with an error, and
 * the given flag otherwise.
 */
package com.selvetec.wcp.web.model;

public class AjaxResponseOfTResult<TResult> extends BaseAjaxResponse {

    private TResult result;

    /**
     * 返回结果
     */
    public TResult getResult() {
        return this.result;
    }

    public void setResult(TResult result) {
        this.result = result;
    }

    public AjaxResponseOfTResult(TResult result) {
        this.result = result;
        this.success = true;
    }

    public AjaxResponseOfTResult(Boolean success) {
        // A null flag counts as false.
        this.success = Boolean.TRUE.equals(success);
    }

    public AjaxResponseOfTResult(ErrorInfo error, Boolean unAuthorizedRequest) {
        this.error = error;
        this.unAuthorizedRequest = unAuthorizedRequest;
        this.success = false;
    }
}
