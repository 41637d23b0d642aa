/*
 * Stand-in for the channel's ad SDK (com.duoku.alone.ssp): the callbacks of a shown ad view.
 */
package com.duoku.alone.ssp.listener;

public interface ViewClickListener {

    void onSuccess(String seatId);

    void onFailed(int errorCode);

    /** 1: closed, 2: clicked. */
    void onClick(int type);
}
