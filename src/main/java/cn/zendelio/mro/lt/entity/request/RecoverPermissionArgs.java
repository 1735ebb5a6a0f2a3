/*
 * Request body naming an order, defaulted from Constant.OrderID, and the product ids to cancel on
 * it. ProductIDs starts null and has package-private access.
 */
package cn.zendelio.mro.lt.entity.request;

import java.util.List;

import utils.Constant;

public class RecoverPermissionArgs {

    //订单id
    private int OrderID = Constant.OrderID;
    //取消商品id
    List<Integer> ProductIDs;

    public List<Integer> getProductIDs() {
        return ProductIDs;
    }

    public void setProductIDs(List<Integer> productIDs) {
        ProductIDs = productIDs;
    }

    public int getOrderID() {
        return OrderID;
    }

    public void setOrderID(int orderID) {
        OrderID = orderID;
    }
}
