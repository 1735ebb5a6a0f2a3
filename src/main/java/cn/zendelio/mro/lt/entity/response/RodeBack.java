/*
 * Serializable record of one road's cabinet number, road code and stock quantity, with plain
 * getters and setters; Qty defaults to 0 and the strings to null.
 */
package cn.zendelio.mro.lt.entity.response;

import java.io.Serializable;

public class RodeBack implements Serializable {
    private String No;
    private String RoadCode;
    private int Qty;
    public String getNo() {
        return No;
    }

    public String getRoadCode() {
        return RoadCode;
    }

    public int getQty() {
        return Qty;
    }

    public void setNo(String no) {
        No = no;
    }

    public void setRoadCode(String roadCode) {
        RoadCode = roadCode;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

}
