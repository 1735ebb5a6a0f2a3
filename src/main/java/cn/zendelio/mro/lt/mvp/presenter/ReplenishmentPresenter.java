/*
 * Supports the restocking screen with two ApiCenter requests: loading the road list for a machine,
 * then sending a replenishment with ReplenishmentArgs. Each result or failure message goes to the
 * attached ReplenishmentView. The presenter keeps no state between the two calls, so it is up to
 * the view to pass road data from the first reply into the arguments of the second.
 */
package cn.zendelio.mro.lt.mvp.presenter;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.request.ReplenishmentArgs;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.BasePresenter;
import cn.zendelio.mro.lt.mvp.view.ReplenishmentView;
import cn.zendelio.mro.lt.net.ApiCallback;
import cn.zendelio.mro.lt.net.api.ApiCenter;

import java.util.List;

public class ReplenishmentPresenter extends BasePresenter<ReplenishmentView> {
    public ReplenishmentPresenter(ReplenishmentView baseView) {
        super();
        // The view must be attached before either request runs, because both callbacks report
        // through mvpView.
        attachView(baseView);
    }

    /**
     * Sends the same QueryRoad request as the open-cabinet and container presenters, but reports
     * to this view's callbacks.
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
     * The args object is sent as built by the caller, and the Boolean reply reaches the view
     * without inspection.
     */
    public void Replenish(ReplenishmentArgs args) {
        addSubscription(apiClient.getService(ApiCenter.class).Replenish(args), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.ReplenishCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.ReplenishFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
