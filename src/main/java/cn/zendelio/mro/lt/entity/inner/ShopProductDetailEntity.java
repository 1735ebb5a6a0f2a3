/*
 * Mutable product detail line: name, ID and pick count. It holds the same ID and count fields as
 * NeedGood and MSuccessRoad, plus the name.
 */
package cn.zendelio.mro.lt.entity.inner;

public class ShopProductDetailEntity {

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    private String ProductName;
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
}
