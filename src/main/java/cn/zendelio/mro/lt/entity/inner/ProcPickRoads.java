/*
 * Groups one product's roads: a product ID and a list of ProcPickRoad entries.
 */
package cn.zendelio.mro.lt.entity.inner;

import java.util.List;

public class ProcPickRoads {
    private int ProductID;
    /**
     * Package-private and null until the setter runs; the setter stores the caller's list itself,
     * not a copy.
     */
    List<ProcPickRoad> mProcPickRoads;

    public List<ProcPickRoad> getmProcPickRoads() {
        return mProcPickRoads;
    }

    public void setmProcPickRoads(List<ProcPickRoad> mProcPickRoads) {
        this.mProcPickRoads = mProcPickRoads;
    }

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(int productID) {
        ProductID = productID;
    }
}
