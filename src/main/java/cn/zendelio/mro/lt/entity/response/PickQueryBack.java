package cn.zendelio.mro.lt.entity.response;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of ShopMode/PickQuery. There are no setters; Gson fills the fields.
 */
public class PickQueryBack implements Serializable {

    //是否允许取货
    private boolean IsAuth;
    //订单id
    private int OrderID;
    //不允许取货的原因
    private List<String> ExceptionMsg;

    public boolean isIsAuth() {
        return IsAuth;
    }

    public int getOrderID() {
        return OrderID;
    }

    public List<String> getExceptionMsg() {
        return ExceptionMsg;
    }
}
