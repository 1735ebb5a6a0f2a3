/*
 * Serializable response holding a pre-pick order id and an authorization flag, exposed through
 * getters only.
 */
package cn.zendelio.mro.lt.entity.response;

import java.io.Serializable;

public class QueryByRFIDBack implements Serializable {

    private int PrePickOrderID;

    private boolean IsAuthorize;

    public int getPrePickOrderID() {
        return PrePickOrderID;
    }

    public boolean isAuthorize() {
        return IsAuthorize;
    }
}
