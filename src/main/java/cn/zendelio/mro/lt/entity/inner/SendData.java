/*
 * Mutable record combining cabinet type, group, make and cart numbers, road ID, index, area,
 * take-out quantity, two code strings and a product's ID and name. It repeats the CabType, Area,
 * RoadID, OutNum, RoadCode and RealCode fields of ProcPickRoad and adds the rest, so one can be
 * filled from the other field by field. Ints start at 0 and Strings at null until set, and no
 * setter checks its argument.
 */
package cn.zendelio.mro.lt.entity.inner;

public class SendData  {

    private String CabType;
    private int GroupNum;
    private int MakeNum;
    private int CartNum;
    private int RoadID;
    /**
     * An int whose default is also 0, so an Index of 0 cannot be told apart from one never set.
     */
    private int Index;
    private int OutNum;
    private String RealCode;
    private String RoadCode;
    private int Area;

    public String getCabType() {
        return CabType;
    }

    public void setCabType(String cabType) {
        CabType = cabType;
    }

    public int getGroupNum() {
        return GroupNum;
    }

    public void setGroupNum(int groupNum) {
        GroupNum = groupNum;
    }

    public int getMakeNum() {
        return MakeNum;
    }

    public void setMakeNum(int makeNum) {
        MakeNum = makeNum;
    }

    public int getCartNum() {
        return CartNum;
    }

    public void setCartNum(int cartNum) {
        CartNum = cartNum;
    }

    public int getRoadID() {
        return RoadID;
    }

    public void setRoadID(int roadID) {
        RoadID = roadID;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public int getOutNum() {
        return OutNum;
    }

    public void setOutNum(int outNum) {
        OutNum = outNum;
    }

    public String getRealCode() {
        return RealCode;
    }

    public void setRealCode(String realCode) {
        RealCode = realCode;
    }

    public String getRoadCode() {
        return RoadCode;
    }

    public void setRoadCode(String roadCode) {
        RoadCode = roadCode;
    }

    public int getArea() {
        return Area;
    }

    public void setArea(int area) {
        Area = area;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    /**
     * Same product name and ID pair as ShopProductDetailEntity, so a detail entry can supply both
     * values.
     */
    private String ProductName;

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(int productID) {
        ProductID = productID;
    }

    private int ProductID;

}
