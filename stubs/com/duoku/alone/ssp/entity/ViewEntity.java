/*
 * Stand-in for the channel's ad SDK (com.duoku.alone.ssp): what to show and where.
 */
package com.duoku.alone.ssp.entity;

public class ViewEntity {

    private int type;
    private int postion;
    private int direction;
    private int seatId;

    public void setType(int type) {
        this.type = type;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getSeatId() {
        return seatId;
    }
}
