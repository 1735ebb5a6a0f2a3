/*
 * Declares paired callbacks for borrow-and-return authorization, last-borrower lookup, RFID pick
 * query, pick success, borrow completion and two position queries; each success form receives a
 * BaseEntity and each failure form a message string.
 */
package cn.zendelio.mro.lt.mvp.view;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.QueryByRFIDBack;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.BaseView;

import java.util.List;

public interface ContainerView extends BaseView {
    void AuthBorrowAndBackCallback(BaseEntity<Boolean> back);
    void AuthBorrowAndBackFailCallback(String message);

    void GetLastBorrowNameCallback(BaseEntity<String> back);
    void GetLastBorrowNameFailCallback(String message);

    void PickQueryByRFIDCallback(BaseEntity<QueryByRFIDBack> back);
    void PickQueryByRFIDFailCallback(String message);

    void PickSuccessCallback(BaseEntity<Boolean> back);
    void PickSuccessFailCallback(String message);

    void BorrowCompleteCallback(BaseEntity<Boolean> back);
    void BorrowCompleteFailCallback(String message);

    void QueryRoadCallback(BaseEntity<List<QueryRoadBack>> back);
    void QueryRoadFailCallback(String message);

    /**
     * Carries the same List<QueryRoadBack> shape as QueryRoadCallback; ApiCenter has two endpoints
     * returning this type, QueryRoad and QueryRoadBackBorrow.
     */
    void QueryRoadBackBorrowCallback(BaseEntity<List<QueryRoadBack>> back);
    void QueryRoadBackBorrowFailCallback(String message);

}
