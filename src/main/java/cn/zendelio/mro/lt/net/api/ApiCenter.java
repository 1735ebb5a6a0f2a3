/*
 * Describes the server API for Retrofit: each method maps to a path relative to the base URL and
 * returns an RxJava Observable of a BaseEntity-wrapped result. GET methods pass plain values as
 * @Query parameters, and POST methods send a request object serialized to JSON by the Gson
 * converter that ApiClient installs. Services built by ApiClient also get mobileFlag=1 appended to
 * every URL. The second-generation endpoints reuse QDisableRoadArgs, DoPickSuccessArgs and
 * ProcPicksBack; only GetPickUpRoads2 takes its own PickUpRoadArgs2. PickUp/QueryRoad and
 * BorrowAndBack/QueryRoad return the same List<QueryRoadBack> type.
 */
package cn.zendelio.mro.lt.net.api;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.UpdateEntity;
import cn.zendelio.mro.lt.entity.request.DoPickSuccessArgs;
import cn.zendelio.mro.lt.entity.request.PickQueryArgs;
import cn.zendelio.mro.lt.entity.request.PickUpRoadArgs;
import cn.zendelio.mro.lt.entity.request.PickUpRoadArgs2;
import cn.zendelio.mro.lt.entity.request.QDisableRoadArgs;
import cn.zendelio.mro.lt.entity.request.RecoverPermissionArgs;
import cn.zendelio.mro.lt.entity.request.RecoverRoadStateArgs;
import cn.zendelio.mro.lt.entity.request.ReplenishmentArgs;
import cn.zendelio.mro.lt.entity.request.UserGoodsArgs;
import cn.zendelio.mro.lt.entity.response.GetUserGoodsBack;
import cn.zendelio.mro.lt.entity.response.PickQueryBack;
import cn.zendelio.mro.lt.entity.response.ProcPicksBack;
import cn.zendelio.mro.lt.entity.response.QueryByRFIDBack;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.entity.response.RegisterMachineBack;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiCenter {
    //check update
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @GET("CheckUpdate")
    Observable<BaseEntity<UpdateEntity>>
    CheckUpdate(@Query("Code") String Code, @Query("Ver") String ver);

    @GET("PickUp/PickSuccess")
    Observable<BaseEntity<Boolean>> PickSuccess(@Query("cardNo") String cardNo,
                                                @Query("machineCode") String machineCode,
                                                @Query("cabNo") String cabNo,
                                                @Query("roadCode") String roadCode,
                                                @Query("pickNum") int pickNum);

    /**
     * Shares the card, machine, cabinet and position parameters with PickSuccess but adds
     * BorrowBackType, sent with a capital B as written. The BaseEntity<Boolean> result is the type
     * that ContainerView.AuthBorrowAndBackCallback takes.
     */
    @GET("BorrowAndBack/AuthBorrowAndBack")
    Observable<BaseEntity<Boolean>> AuthBorrowAndBack(@Query("cardNo") String cardNo,
                                                      @Query("machineCode") String machineCode,
                                                      @Query("cabNo") String cabNo,
                                                      @Query("roadCode") String roadCode,
                                                      @Query("BorrowBackType") String BorrowBackType);

    /**
     * Identifies a position by machine, cabinet and road code only, with no card number, and
     * returns the name as a BaseEntity<String>.
     */
    @GET("BorrowAndBack/GetLastBorrowName")
    Observable<BaseEntity<String>> GetLastBorrowName(@Query("machineCode") String machineCode,
                                                     @Query("cabNo") String cabNo,
                                                     @Query("roadCode") String roadCode);

//  验证用户
    @GET("PickUp/PickQueryByRFID")
    Observable<BaseEntity<QueryByRFIDBack>> PickQueryByRFID(@Query("cardNo") String cardNo,
                                                    @Query("machineCode") String machineCode,
                                                    @Query("cabNo") String cabNo,
                                                    @Query("roadCode") String roadCode,
                                                    @Query("pickNum") int pickNum);


    //同步结果
    @GET("BorrowAndBack/BorrowComplete")
    Observable<BaseEntity<Boolean>> BorrowComplete(@Query("cardNo") String cardNo,
                                                   @Query("machineCode") String machineCode,
                                                   @Query("cabNo") String cabNo,
                                                   @Query("roadCode") String roadCode,
                                                   @Query("successCount") int successCount);


    /**
     * Here the query name is MachineCode with a capital M, unlike the machineCode used by the
     * other GET methods, and the machine code is the only argument.
     */
    @GET("ManageOperate/ReportRasterError")
    Observable<BaseEntity<Boolean>> ReportRasterError(@Query("MachineCode") String MachineCode);

    //登录
    @GET("ManageOperate/LoginValidate")
    Observable<BaseEntity<Boolean>> LoginValidate(@Query("machineCode") String machineCode,
                                                  @Query("cardNo") String cardNo);


    /**
     * The Java method name differs from its path: registerMachine requests
     * ManageOperate/GetMachineInfo, passing the GUID as vendingMachineGuid. Its
     * RegisterMachineBack result matches the type that AuthView.onRegisterMachineCallback takes.
     */
    @GET("ManageOperate/GetMachineInfo")
    Observable<BaseEntity<RegisterMachineBack>> registerMachine(@Query("vendingMachineGuid") String vendingMachineGuid);

    //位置禁用
    @POST("ManageOperate/DoDisableRoads")
    Observable<BaseEntity<Boolean>> DoDisableRoads(@Body QDisableRoadArgs codeArgs);

    // Get Disable Road
    @GET("ManageOperate/GetDisableRoad")
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    Observable<BaseEntity<List<QueryRoadBack>>> GetDisableRoad(@Query("machineCode") String machineCode);

    //恢复禁用
    @POST("ShopMode/RecoverPermission")
    Observable<BaseEntity<Boolean>> RecoverPermission(@Body RecoverPermissionArgs codeArgs);

    //用户可用商品
    @POST("ShopMode/GetUserGoods")
    Observable<BaseEntity<GetUserGoodsBack>> GetUserGoods(@Body UserGoodsArgs codeArgs);

    //商品状态查询
    @POST("ShopMode/PickQuery")
    Observable<BaseEntity<PickQueryBack>> PickQuery(@Body PickQueryArgs codeArgs);
//  商品状态查询
    @POST("ShopMode/GetPickUpRoads")
    Observable<BaseEntity<ProcPicksBack>> GetPickUpRoads(@Body PickUpRoadArgs procPick);
    //验证商品
    @POST("ShopMode/DoPickSuccess")
    Observable<BaseEntity<Boolean>> DoPickSuccess(@Body DoPickSuccessArgs args);

    // 查询货柜位置及库存
    @GET("PickUp/QueryRoad")
    Observable<BaseEntity<List<QueryRoadBack>>> QueryRoad(@Query("machineCode") String machineCode);

    // 查询货柜位置及库存
    @GET("BorrowAndBack/QueryRoad")
    Observable<BaseEntity<List<QueryRoadBack>>> QueryRoadBackBorrow(@Query("machineCode") String machineCode);

    // roadReplenishment
    @POST("ManageOperate/Replenish")
    Observable<BaseEntity<Boolean>> Replenish(@Body ReplenishmentArgs codeArgs);

    // RecoverRoadState
    @POST("ManageOperate/RecoverRoadState")
    Observable<BaseEntity<Boolean>> RecoverRoadState(@Body RecoverRoadStateArgs codeArgs);

    //位置禁用
    @POST("ManageOperate/DoDisableRoads2")
    Observable<BaseEntity<Boolean>> DoDisableRoads2(@Body QDisableRoadArgs codeArgs);

    //商品状态查询 (二代)
    @POST("ShopMode/GetPickUpRoads2")
    Observable<BaseEntity<ProcPicksBack>> GetPickUpRoads2(@Body PickUpRoadArgs2 procPick);

    //验证商品 (二代)
    @POST("ShopMode/DoPickSuccess2")
    Observable<BaseEntity<Boolean>> DoPickSuccess2(@Body DoPickSuccessArgs args);
}
