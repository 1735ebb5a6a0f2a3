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

        attachView(view);
    }

    public void QueryRoad(String userId) {
        addSubscription(apiClient.getService(ApiCenter.class).QueryRoad(userId), new ApiCallback<BaseEntity<List<QueryRoadBack>>>(mvpView) {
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

    public void PickQueryByRFID(String userId, String deptId, String rfid, String token, int clientType) {
        addSubscription(apiClient.getService(ApiCenter.class).PickQueryByRFID(userId, deptId, rfid, token, clientType), new ApiCallback<BaseEntity<QueryByRFIDBack>>(mvpView) {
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

    public void PickSuccess(String boxHid, String userId, String deptId, String token, int clientType) {
        addSubscription(apiClient.getService(ApiCenter.class).PickSuccess(boxHid, userId, deptId, token, clientType), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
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

    public void QueryRoadBackBorrow(String userId) {
        addSubscription(apiClient.getService(ApiCenter.class).QueryRoadBackBorrow(userId), new ApiCallback<BaseEntity<List<QueryRoadBack>>>(mvpView) {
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

    public void GetLastBorrowName(String userId, String deptId, String boxNo) {
        addSubscription(apiClient.getService(ApiCenter.class).GetLastBorrowName(userId, deptId, boxNo), new ApiCallback<BaseEntity<String>>(mvpView) {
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

    public void AuthBorrowAndBack(String userId, String deptId, String rfid, String boxHid, String token) {
        addSubscription(apiClient.getService(ApiCenter.class).AuthBorrowAndBack(userId, deptId, rfid, boxHid, token), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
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

    public void BorrowComplete(String boxHid, String userId, String deptId, String token, int returnBack) {
        addSubscription(apiClient.getService(ApiCenter.class).BorrowComplete(boxHid, userId, deptId, token, returnBack), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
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
