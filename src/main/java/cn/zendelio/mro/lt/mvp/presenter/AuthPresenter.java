/*
 * Sends three machine-level requests through the ApiCenter service and relays each outcome to the
 * attached AuthView: registering the machine with a code, validating a card login, and reporting a
 * raster error. Each public method builds its call, wraps it in an ApiCallback built from the
 * view, and hands both to addSubscription from the base class. On success the whole BaseEntity
 * goes to the view; on failure only the message string does. The view is attached in the
 * constructor, before any request method can run, because every callback reads mvpView.
 */
package cn.zendelio.mro.lt.mvp.presenter;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.RegisterMachineBack;
import cn.zendelio.mro.lt.mvp.BasePresenter;
import cn.zendelio.mro.lt.mvp.view.AuthView;
import cn.zendelio.mro.lt.net.ApiCallback;
import cn.zendelio.mro.lt.net.api.ApiCenter;

import com.blankj.utilcode.util.LogUtils;

public class AuthPresenter extends BasePresenter<AuthView> {
    public AuthPresenter(AuthView baseView) {
        super();
        // Attaches the view before any request can be made; each callback below is built from
        // mvpView and reports to it.
        attachView(baseView);
    }

    /**
     * The code string is sent unchanged, and the RegisterMachineBack payload stays inside its
     * BaseEntity for the view to unpack.
     */
    public void registerMachine(String code) {
        addSubscription(apiClient.getService(ApiCenter.class).registerMachine(code), new ApiCallback<BaseEntity<RegisterMachineBack>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<RegisterMachineBack> model) {
                mvpView.onRegisterMachineCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.onRegisterMachineFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The reply is a BaseEntity wrapping a Boolean and reaches the view unread, so the view
     * decides whether the card is accepted.
     */
    public void LoginValidate(String machineCode, String cardNo) {
        addSubscription(apiClient.getService(ApiCenter.class).LoginValidate(machineCode, cardNo), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.LoginValidateCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                // This is the only failure path in the file that writes the message to the error
                // log before handing it to the view.
                LogUtils.e(msg);
                mvpView.LoginValidateCallbackFail(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Only the machine code is sent, and the Boolean reply goes to the view without inspection.
     */
    public void ReportRasterError(String machineCode) {
        addSubscription(apiClient.getService(ApiCenter.class).ReportRasterError(machineCode), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.ReportRasterErrorCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.ReportRasterErrorCallbackFail(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
