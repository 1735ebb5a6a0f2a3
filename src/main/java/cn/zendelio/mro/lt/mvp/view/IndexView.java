/*
 * Declares the callbacks for the shop-mode flow (disabling positions, recovering permission, user
 * goods, pick query, pick-up positions and pick success), each as a success/failure pair, plus
 * image-download and progress notifications.
 */
package cn.zendelio.mro.lt.mvp.view;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.inner.MGoodEntity;
import cn.zendelio.mro.lt.entity.inner.MTypeEntity;
import cn.zendelio.mro.lt.entity.request.DoPickSuccessArgs;
import cn.zendelio.mro.lt.entity.request.QDisableRoadArgs;
import cn.zendelio.mro.lt.entity.response.GetUserGoodsBack;
import cn.zendelio.mro.lt.entity.response.PickQueryBack;
import cn.zendelio.mro.lt.entity.response.ProcPicksBack;
import cn.zendelio.mro.lt.mvp.BaseView;

public interface IndexView extends BaseView {


    /**
     * Both outcomes also receive a QDisableRoadArgs, the body type that ApiCenter's DoDisableRoads
     * posts, so a result can be matched to its arguments; the DoPickSuccess pair does the same
     * with DoPickSuccessArgs.
     */
    void DoDisableRoadsCallback(BaseEntity<Boolean> back, QDisableRoadArgs args);
    void DoDisableRoadsCallbackFail(String message,QDisableRoadArgs args);
    void RecoverPermissionCallback(BaseEntity<Boolean>  back);
    void RecoverPermissionCallbackFail(String message);
    void GetUserGoodsCallback(BaseEntity<GetUserGoodsBack> back);
    void GetUserGoodsFailCallback(String message);
    void OnPickQueryCallback(BaseEntity<PickQueryBack> back);
    void OnPickQueryCallbackFail(String message);
    void OnGetPickUpRoadsCallback(BaseEntity<ProcPicksBack> procPicks);
    void OnGetPickUpRoadsCallbackFail(String message);

    void DoPickSuccessCallback(BaseEntity<Boolean> back, DoPickSuccessArgs args);
    void DoPickSuccessCallbackFail(String message, DoPickSuccessArgs args);

    /**
     * 图片下载
     */
    void DownloadGoodImgCallback(MGoodEntity goods);

    void DownloadTypeImgCallback(MTypeEntity type);

    void DownloadProgress(int progress);
}
