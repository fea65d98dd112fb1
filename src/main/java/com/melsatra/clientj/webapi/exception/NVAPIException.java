package com.melsatra.clientj.webapi.exception;

import com.melsatra.common.webapi.api.pojo.NVRestAPIReturnErrorCode;
import com.netview.util.common.ReturnResult;

/**
 * Failure of a REST call: the error class on the client side and the result the server returned.
 */
public class NVAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    private final NVRestAPIReturnErrorCode returnErrorCode;
    private final ReturnResult             returnResult;

    public NVAPIException(NVRestAPIReturnErrorCode returnErrorCode, ReturnResult returnResult, String message) {
        super(message);
        this.returnErrorCode = returnErrorCode;
        this.returnResult = returnResult;
    }

    public NVRestAPIReturnErrorCode getReturnErrorCode() {
        return returnErrorCode;
    }

    public ReturnResult getReturnResult() {
        return returnResult;
    }
}
