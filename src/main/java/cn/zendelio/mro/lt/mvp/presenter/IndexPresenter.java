/*
 * Serves the index screen by fetching user goods, downloading category and goods images to local
 * files, and running the pick, road-disabling and permission-recovery requests. Plain requests go
 * through ApiCenter with addSubscription and report a BaseEntity or a message to the IndexView.
 * Image downloads instead use a download service that reports progress through a DownloadListener.
 * Their results go through addDownloadSubscription together with a target File, and on success the
 * presenter records that file's path on the passed item before returning the item. Some callbacks
 * also return the original request args so the view can tie each reply to its request.
 */
package cn.zendelio.mro.lt.mvp.presenter;

import android.content.Context;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.inner.MGoodEntity;
import cn.zendelio.mro.lt.entity.inner.MTypeEntity;
import cn.zendelio.mro.lt.entity.request.DoPickSuccessArgs;
import cn.zendelio.mro.lt.entity.request.PickQueryArgs;
import cn.zendelio.mro.lt.entity.request.PickUpRoadArgs2;
import cn.zendelio.mro.lt.entity.request.QDisableRoadArgs;
import cn.zendelio.mro.lt.entity.request.RecoverPermissionArgs;
import cn.zendelio.mro.lt.entity.request.UserGoodsArgs;
import cn.zendelio.mro.lt.entity.response.GetUserGoodsBack;
import cn.zendelio.mro.lt.entity.response.PickQueryBack;
import cn.zendelio.mro.lt.entity.response.ProcPicksBack;
import cn.zendelio.mro.lt.mvp.BasePresenter;
import cn.zendelio.mro.lt.mvp.view.IndexView;
import cn.zendelio.mro.lt.net.ApiCallback;
import cn.zendelio.mro.lt.net.DownloadListener;
import cn.zendelio.mro.lt.net.api.ApiCenter;
import cn.zendelio.mro.lt.net.api.DownloadApiCenter;

import java.io.File;
import java.util.UUID;

import utils.AppUpdateUtils;

public class IndexPresenter extends BasePresenter<IndexView> {

    public IndexPresenter(IndexView baseView) {
        super();

        // Every callback below, including the download progress listeners, reads mvpView, so the
        // view must be attached here before any method is called.
        attachView(baseView);
    }

    public void GetUserGoods(UserGoodsArgs args) {
        addSubscription(apiClient.getService(ApiCenter.class).GetUserGoods(args), new ApiCallback<BaseEntity<GetUserGoodsBack>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<GetUserGoodsBack> model) {
                mvpView.GetUserGoodsCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.GetUserGoodsFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Downloads the picture at item.getPicPath into a new local file and, on success, sets the
     * item's local path and returns the same item object to the view.
     */
    public void DownloadTypeImg(Context context, MTypeEntity item) {
        // A random UUID with a .jpg suffix gives each call its own file name, so two downloads of
        // the same picture do not write to one file.
        File file = AppUpdateUtils.getDownAssortImgFile(context, UUID.randomUUID() + ".jpg");

        DownloadListener downloadListener = new DownloadListener() {

            @Override
            public void onProgress(int progress) {
                // Progress goes to the same DownloadProgress method that goods image downloads
                // use, so the view gets one progress stream for both kinds.
                mvpView.DownloadProgress(progress);
            }
        };

        // The download service is created with this listener, which is how progress reaches the
        // view while the file is being written.
        addDownloadSubscription(file, apiClient.getDownloadService(DownloadApiCenter.class, downloadListener).downloadFile(item.getPicPath()), new ApiCallback(mvpView) {
            @Override
            public void onSuccess(Object model) {
                // The item is changed in place before the callback, so the caller's own reference
                // also gets the local path.
                item.setLocalPicPath(file.getPath());

                mvpView.DownloadTypeImgCallback(item);

            }

            @Override
            public void onFailure(String msg) {
                // Failure is reported through the success method with null instead of an item, so
                // DownloadTypeImgCallback has to handle null.
                mvpView.DownloadTypeImgCallback(null);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Same flow as DownloadTypeImg, but it writes to the goods image location and reports to the
     * goods image callback.
     */
    public void DownloadGoodImg(Context context, MGoodEntity item) {
        File file = AppUpdateUtils.getDownProductImgFile(context, UUID.randomUUID() + ".jpg");

        DownloadListener downloadListener = new DownloadListener() {

            @Override
            public void onProgress(int progress) {
                mvpView.DownloadProgress(progress);
            }
        };

        addDownloadSubscription(file, apiClient.getDownloadService(DownloadApiCenter.class, downloadListener).downloadFile(item.getPicPath()), new ApiCallback(mvpView) {
            @Override
            public void onSuccess(Object model) {
                item.setLocalPicPath(file.getPath());

                mvpView.DownloadGoodImgCallback(item);

            }

            @Override
            public void onFailure(String msg) {
                // As with type images, a failed download reaches the view as a null item, not as a
                // message.
                mvpView.DownloadGoodImgCallback(null);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    public void PickQuery(PickQueryArgs args) {
        addSubscription(apiClient.getService(ApiCenter.class).PickQuery(args), new ApiCallback<BaseEntity<PickQueryBack>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<PickQueryBack> model) {
                mvpView.OnPickQueryCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.OnPickQueryCallbackFail(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Takes no input and sends a newly built PickUpRoadArgs2 with whatever values its constructor
     * sets.
     */
    public void GetPickUpRoads2() {
        PickUpRoadArgs2 args = new PickUpRoadArgs2();

        addSubscription(apiClient.getService(ApiCenter.class).GetPickUpRoads2(args), new ApiCallback<BaseEntity<ProcPicksBack>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<ProcPicksBack> model) {
                mvpView.OnGetPickUpRoadsCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.OnGetPickUpRoadsCallbackFail(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The args are passed back with both the success and the failure result, so the view can tell
     * which road-disabling request a reply answers.
     */
    public void DoDisableRoads2(QDisableRoadArgs args) {
        addSubscription(apiClient.getService(ApiCenter.class).DoDisableRoads2(args), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.DoDisableRoadsCallback(model, args);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.DoDisableRoadsCallbackFail(msg, args);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Like DoDisableRoads2, this returns the original args with either outcome, so results can be
     * matched when several pick confirmations are in flight.
     */
    public void DoPickSuccess2(DoPickSuccessArgs args) {
        addSubscription(apiClient.getService(ApiCenter.class).DoPickSuccess2(args), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.DoPickSuccessCallback(model, args);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.DoPickSuccessCallbackFail(msg, args);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The Boolean reply reaches the view unread. Unlike the two methods above, the args are not
     * passed back.
     */
    public void RecoverPermission(RecoverPermissionArgs args) {
        addSubscription(apiClient.getService(ApiCenter.class).RecoverPermission(args), new ApiCallback<BaseEntity<Boolean>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                mvpView.RecoverPermissionCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.RecoverPermissionCallbackFail(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
