/*
 * Drives the borrow, return and pick flow for the cabinet's roads by sending ApiCenter requests
 * and forwarding each result to the attached ContainerView. Every method follows one pattern:
 * build the service call from its arguments, pair it with an ApiCallback, and register both
 * through addSubscription. Success sends the full BaseEntity to a method-specific view callback,
 * and failure sends the message string to a matching fail callback. No state is kept here between
 * calls, so any order the steps must follow is held by the view, which decides when to call the
 * next method after a callback arrives.
 */
package cn.zendelio.mro.lt.mvp.presenter;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.QueryByRFIDBack;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.BasePresenter;
import cn.zendelio.mro.lt.mvp.view.ContainerView;
import cn.zendelio.mro.lt.net.ApiCallback;
import cn.zendelio.mro.lt.net.api.ApiCenter;

import java.util.List;

public class ContainerPresenter extends BasePresenter<ContainerView> {

    public ContainerPresenter(ContainerView view) {
        super();

        // The view has to be attached here because each request method creates its callback from
        // mvpView at call time.
        attachView(view);
    }

    /**
     * Sends the same QueryRoad request that the open-cabinet and replenishment presenters send,
     * but reports to this view's callbacks.
     */
    public void QueryRoad(String machineCode) {
        addSubscription(apiClient.getService(ApiCenter.class).QueryRoad(machineCode), new ApiCallback<BaseEntity<List<QueryRoadBack>>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<List<QueryRoadBack>> model) {
                mvpView.QueryRoadCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.QueryRoadFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The five arguments go to the service in the order given, and pickNum is passed as an int
     * without any range check.
     */
    public void PickQueryByRFID(String cardNo, String machineCode, String cabNo, String roadCode, int pickNum) {
        addSubscription(apiClient.getService(ApiCenter.class).PickQueryByRFID(cardNo, machineCode, cabNo, roadCode, pickNum), new ApiCallback<BaseEntity<QueryByRFIDBack>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<QueryByRFIDBack> model) {
                mvpView.PickQueryByRFIDCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.PickQueryByRFIDFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Takes the same five arguments as PickQueryByRFID, so a caller can send the values it used
     * for the query again when confirming the pick.
     */
    public void PickSuccess(String cardNo, String machineCode, String cabNo, String roadCode, int pickNum) {
        addSubscription(apiClient.getService(ApiCenter.class).PickSuccess(cardNo, machineCode, cabNo, roadCode, pickNum), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.PickSuccessCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.PickSuccessFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Returns a list of QueryRoadBack like QueryRoad but through a separate endpoint. The list
     * stays wrapped in BaseEntity for the view.
     */
    public void QueryRoadBackBorrow(String machineCode) {
        addSubscription(apiClient.getService(ApiCenter.class).QueryRoadBackBorrow(machineCode), new ApiCallback<BaseEntity<List<QueryRoadBack>>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<List<QueryRoadBack>> model) {
                mvpView.QueryRoadBackBorrowCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.QueryRoadBackBorrowFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Asks for a single string for one machine, cabinet and road. An empty or null value inside
     * the BaseEntity is left for the view to handle.
     */
    public void GetLastBorrowName(String machineCode, String cabNo, String roadCode) {
        addSubscription(apiClient.getService(ApiCenter.class).GetLastBorrowName(machineCode, cabNo, roadCode), new ApiCallback<BaseEntity<String>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<String> model) {
                mvpView.GetLastBorrowNameCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.GetLastBorrowNameFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * borrowBackType is sent as a plain string and nothing checks it here, so the server alone
     * decides which values are valid.
     */
    public void AuthBorrowAndBack(String cardNo, String machineCode, String cabNo, String roadCode, String borrowBackType) {
        addSubscription(apiClient.getService(ApiCenter.class).AuthBorrowAndBack(cardNo, machineCode, cabNo, roadCode, borrowBackType), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.AuthBorrowAndBackCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.AuthBorrowAndBackFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * successCount is forwarded as-is, and the Boolean reply reaches the view unread.
     */
    public void BorrowComplete(String cardNo, String machineCode, String cabNo, String roadCode, int successCount) {
        addSubscription(apiClient.getService(ApiCenter.class).BorrowComplete(cardNo, machineCode, cabNo, roadCode, successCount), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.BorrowCompleteCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.BorrowCompleteFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
