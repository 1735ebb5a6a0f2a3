/*
 * Package-private pair of product ID and pick count, so only classes in this package can use it;
 * both ints default to 0.
 */
package cn.zendelio.mro.lt.entity.inner;

class NeedGood{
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
