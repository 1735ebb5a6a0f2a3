/*
 * Read-only view of one road in a cabinet: cabinet details, road and physical codes, product,
 * capacity, stock and a disabled flag. Only Qty and chaLackNum have setters, so those are the
 * values callers can adjust after the object is read. getBorderRoad builds a display code from the
 * cabinet name and the road code.
 */
package cn.zendelio.mro.lt.entity.response;

public class QueryRoadBack {

    //柜类型
    private String CabType;

    //柜编号
    private String No;

    //柜名称
    private String CabNo;

    //商品id
    private int CellID;

    //货道编号
    private String RoadCode;

    //实物编号
    private String RealCode;

    //商品名称
    private String ProductName;

    //容量
    private int Capacity;

    //库存数量
    private int Qty;

    //扣货数量 （1 扣，0 不扣）
    private int LackNum;

    //是否禁用 是true 否false
    private boolean IsDis;

    //如果缺货补货时候的数量
    private int chaLackNum;

    public int getCellID() {
        return CellID;
    }

    public String getCabType() {
        return CabType;
    }

    public String getNo() {
        return No;
    }

    public String getCabNo() {
        return CabNo;
    }

    public String getRoadCode() {
        return RoadCode;
    }

    public String getRealCode() {
        return RealCode;
    }

    public String getProductName() {
        return ProductName;
    }

    public int getCapacity() {
        return Capacity;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public int getLackNum() {
        return LackNum;
    }

    public boolean isDis() {
        return IsDis;
    }

    /**
     * When CabNo equals the literal in the check, RoadCode is returned alone. Any other cabinet
     * name is prefixed to it, so CabNo "A" with RoadCode "01" gives "A01". A null CabNo fails the
     * equals check and yields "null01".
     */
    public String getBorderRoad() {
        if ("主柜".equals(getCabNo())) {
            return getRoadCode();
        } else {
            return getCabNo() + getRoadCode();
        }
    }

    public int getChaLackNum() {
        return chaLackNum;
    }

    public void setChaLackNum(int chaLackNum) {
        this.chaLackNum = chaLackNum;
    }

    @Override
    public String toString() {
        return "QueryRoadBack{" +
                "CabType='" + CabType + '\'' +
                ", No='" + No + '\'' +
                ", CabNo='" + CabNo + '\'' +
                ", CellID=" + CellID +
                ", RoadCode='" + RoadCode + '\'' +
                ", RealCode='" + RealCode + '\'' +
                ", ProductName='" + ProductName + '\'' +
                ", Capacity=" + Capacity +
                ", Qty=" + Qty +
                ", LackNum=" + LackNum +
                ", IsDis=" + IsDis +
                ", chaLackNum=" + chaLackNum +
                '}';
    }
}
