/*
 * Mutable record of one road: cabinet number and type, area, road ID, a take-out quantity and two
 * code strings. Every field keeps its default, 0 or null, until its setter runs, and no setter
 * checks its value.
 */
package cn.zendelio.mro.lt.entity.inner;

public class ProcPickRoad {
    private String CabNo;
    private String CabType;
    private int Area;
    private int RoadID;

    public String getCabNo() {
        return CabNo;
    }

    public void setCabNo(String cabNo) {
        CabNo = cabNo;
    }

    public String getCabType() {
        return CabType;
    }

    public void setCabType(String cabType) {
        CabType = cabType;
    }

    public int getArea() {
        return Area;
    }

    public void setArea(int area) {
        Area = area;
    }

    public int getRoadID() {
        return RoadID;
    }

    public void setRoadID(int roadID) {
        RoadID = roadID;
    }

    /**
     * 提货完毕字串
     */
    private String RoadCode;
    /**
     * 提货数量
     */
    private int OutNum;

    public String getRoadCode() {
        return RoadCode;
    }

    public void setRoadCode(String roadCode) {
        RoadCode = roadCode;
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

    /**
     * Kept next to RoadCode; SendData holds the same pair along with CabType, Area, RoadID and
     * OutNum, so those values can be copied across field by field.
     */
    private String RealCode;
}
