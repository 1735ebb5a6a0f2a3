/*
 * Declares callbacks for listing disabled positions and restoring one, plus the app update flow:
 * update check, one shared failure message, APK install and download progress.
 */
package cn.zendelio.mro.lt.mvp.view;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.UpdateEntity;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.BaseView;

import java.io.File;
import java.util.List;

public interface ManagerView extends BaseView {

    void GetDisableRoadCallback(BaseEntity<List<QueryRoadBack>> back);
    void GetDisableRoadCallbackFail(String message);
    /**
     * Both outcomes carry the QueryRoadBack, the element type that GetDisableRoadCallback lists.
     */
    void RecoverRoadStateCallBack(BaseEntity<Boolean> back, QueryRoadBack road);
    void RecoverRoadStateCallBackFail(String message, QueryRoadBack road);


    void CheckUpdateCallback(BaseEntity<UpdateEntity> back);
    /**
     * The update check or the APK download failed.
     */
    void UpdateCallbackFail(String message);
    void InstallApk(File path);
    void DownloadProgress(int progress);


}
