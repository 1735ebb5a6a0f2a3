/*
 * Mutable record pairing a product ID with a pick count and a road ID; all three are ints that
 * stay 0 until their setters run.
 */
package cn.zendelio.mro.lt.entity.inner;

public class MSuccessRoad {
    private int ProductID;
    private int PickNum;

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(int productID) {
        ProductID = productID;
    }

    public int getPickNum() {
        return PickNum;
    }

    public void setPickNum(int pickNum) {
        PickNum = pickNum;
    }

    private int RoadID;

    public int getRoadID() {
        return RoadID;
    }

    public void setRoadID(int roadID) {
        RoadID = roadID;
    }
}
