package com.ixtenix.funnetworks.exceptions;

/**
 * Asked by TopExceptionHandler to save what must survive before a crash ends the app.
 */
public interface OnTopExceptionCallback {

    void safelyCloseAndFinish();
}
