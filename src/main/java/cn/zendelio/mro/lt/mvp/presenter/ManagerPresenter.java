/*
 * Handles the management screen's update check, APK download, and listing and restoring of
 * disabled roads. CheckUpdate briefly switches the shared static Constant.HOST to the update host
 * while it builds its service. Callers on other threads that build services at the same moment
 * could see the switched value. DownloadApk writes to the app download file, forwards progress,
 * and on success hands that same File to the view for installing. Failures from both the update
 * check and the download go to UpdateCallbackFail, so the view has one failure path for the whole
 * update flow.
 */
package cn.zendelio.mro.lt.mvp.presenter;

import android.content.Context;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.UpdateEntity;
import cn.zendelio.mro.lt.entity.request.RecoverRoadStateArgs;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.BasePresenter;
import cn.zendelio.mro.lt.mvp.view.ManagerView;
import cn.zendelio.mro.lt.net.ApiCallback;
import cn.zendelio.mro.lt.net.DownloadListener;
import cn.zendelio.mro.lt.net.api.ApiCenter;
import cn.zendelio.mro.lt.net.api.DownloadApiCenter;

import java.io.File;
import java.util.List;

import utils.AppUpdateUtils;
import utils.Constant;

public class ManagerPresenter extends BasePresenter<ManagerView> {
    public ManagerPresenter(ManagerView view) {
        super();

        // Attaching before any request matters because each callback and the progress listener
        // report through mvpView.
        attachView(view);
    }

    public void CheckUpdate(String code, String ver) {
        // Point the API client at the update server only while this one service is built, so
        // every other request keeps the API host
        Constant.HOST = Constant.UPDATEHOST;
        ApiCenter updateService = apiClient.getService(ApiCenter.class);
        // The host is restored right after this one service is built, before the request is sent;
        // the service object already created keeps the host it was given.
        Constant.HOST = Constant.APIHOST;

        addSubscription(updateService.CheckUpdate(code, ver), new ApiCallback<BaseEntity<UpdateEntity>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<UpdateEntity> model) {
                mvpView.CheckUpdateCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.UpdateCallbackFail(msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * fileName picks the target under the app download location. The file is created before the
     * request starts, so the same File object reaches InstallApk.
     */
    public void DownloadApk(Context context, String url, String fileName) {
        File file = AppUpdateUtils.getDownAppFile(context, fileName);

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onProgress(int progress) {
                mvpView.DownloadProgress(progress);
            }
        };

        addDownloadSubscription(file, apiClient.getDownloadService(DownloadApiCenter.class, downloadListener).downloadFile(url), new ApiCallback(mvpView) {
            @Override
            public void onSuccess(Object model) {
                // Only the target File is passed on, and the downloaded body is not read here.
                // Installing is left to the view.
                mvpView.InstallApk(file);
            }

            @Override
            public void onFailure(String msg) {
                // This uses the same failure method as CheckUpdate, so the view cannot tell from
                // the callback which update step failed.
                mvpView.UpdateCallbackFail(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void GetDisableRoad(String machineCode) {
        addSubscription(apiClient.getService(ApiCenter.class).GetDisableRoad(machineCode), new ApiCallback<BaseEntity<List<QueryRoadBack>>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<List<QueryRoadBack>> model) {
                mvpView.GetDisableRoadCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.GetDisableRoadCallbackFail(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The road item is not sent to the server. It is only carried through so both callbacks can
     * tell the view which road the result is for.
     */
    public void RecoverRoadState(RecoverRoadStateArgs args, QueryRoadBack item) {
        addSubscription(apiClient.getService(ApiCenter.class).RecoverRoadState(args), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.RecoverRoadStateCallBack(model, item);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.RecoverRoadStateCallBackFail(msg, item);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
