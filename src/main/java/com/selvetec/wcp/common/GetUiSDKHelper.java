/*
 * Sends notification-bar pushes to devices through the Getui v2 push API. createApi builds a
 * PushApi client from the app credentials and keeps it in the pushApi field, which every send
 * method reads, so createApi has to run on an instance before any send. The string overloads only
 * pack their arguments into a GTNotification and delegate. A single send posts one request
 * addressed to one cid, while a batch send first registers the message to get a task id and then
 * pushes that task to a list of cids. Failed API results are logged with their code and message
 * and reported as false.
 */
package com.selvetec.wcp.common;

import com.getui.push.v2.sdk.ApiHelper;
import com.getui.push.v2.sdk.GtApiConfiguration;
import com.getui.push.v2.sdk.api.PushApi;
import com.getui.push.v2.sdk.common.ApiResult;
import com.getui.push.v2.sdk.dto.req.Audience;
import com.getui.push.v2.sdk.dto.req.AudienceDTO;
import com.getui.push.v2.sdk.dto.req.message.PushDTO;
import com.getui.push.v2.sdk.dto.req.message.PushMessage;
import com.getui.push.v2.sdk.dto.req.message.android.GTNotification;
import com.getui.push.v2.sdk.dto.res.TaskIdDTO;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个推消息推送帮助类
 */
public class GetUiSDKHelper {
    /**
     * Client created by createApi. It stays null on an instance until that method runs, and all
     * sends on the instance share it.
     */
    PushApi pushApi;

    private static final Logger logger = LoggerFactory.getLogger(GetUiSDKHelper.class);

    /**
     * Builds the configuration from the app id, key, master secret and domain, then asks ApiHelper
     * for a PushApi implementation and stores it in pushApi; calling it again replaces the client.
     */
    public void createApi() {
        // 应用的appId
        String appId="";
        // 应用的appKey
        String appKey = "";
        // 应用的masterSecret
        String masterSecret = "";
        // 接口baseUrl
        String apiDomain = "";

        // A null or empty domain falls back to the public v2 REST endpoint, so the configuration
        // always gets a base URL.
        if (apiDomain == null || apiDomain.equals("")) {
            apiDomain = "https://restapi.getui.com/v2/";
        }

        GtApiConfiguration apiConfiguration = new GtApiConfiguration();
        apiConfiguration.setAppId(appId);
        apiConfiguration.setAppKey(appKey);
        apiConfiguration.setMasterSecret(masterSecret);
        apiConfiguration.setDomain(apiDomain);
        ApiHelper apiHelper = ApiHelper.build(apiConfiguration);
        //实例化Api接口类
        pushApi = apiHelper.creatApi(PushApi.class);
    }
    /**
     * 单独发送
     * @param title
     * @param body
     * @param clickType
     * @param url
     * @param intent
     * @param cid
     * @return
     */
    public boolean pushMessage(String title, String body, String clickType, String url, String intent , String cid) {
        // Packs title, body, click behaviour, url and intent into one notification and hands it to
        // the notification overload, which does the sending.
        GTNotification notification = new GTNotification();
        notification.setTitle(title);
        notification.setBody(body);
        notification.setClickType(clickType);
        notification.setUrl(url);
        notification.setIntent(intent);
       return pushMessage(notification, cid);
    }

    /**
     * 单独发送
     * @param notification
     * @param cid
     * @return
     */
    public boolean pushMessage(GTNotification notification,String cid) {
        // Builds one push request from a fresh request id, a message carrying the notification,
        // and an audience holding only this cid.
        PushDTO<Audience> pushDTO = new PushDTO<Audience>();
        // The request id is a random UUID, as 32 hex characters.
        pushDTO.setRequestId(UUID.randomUUID().toString().replace("-", ""));


        PushMessage pushMessage = new PushMessage();
        pushDTO.setPushMessage(pushMessage);

        //设置通知在通知栏的内容
        pushMessage.setNotification(notification);

        //设置推送目标
        Audience audience = new Audience();
        pushDTO.setAudience(audience);
        //设置cid
        audience.addCid(cid);

        // Sends to a single client id. Only the result's success flag is used; its data map is not
        // read.
        ApiResult<Map<String, Map<String, String>>> apiResult = pushApi.pushToSingleByCid(pushDTO);
        // On failure the service's code and message are logged, and the same flag is then
        // returned, so callers see false.
        if (!apiResult.isSuccess()) {
            logger.error("code:" + apiResult.getCode() + ", msg: " + apiResult.getMsg());
        }
        return apiResult.isSuccess();
    }

    /**
     * 批量发送
     * @param title
     * @param body
     * @param clickType
     * @param url
     * @param intent
     * @param cidList
     * @return
     */
    public boolean batchPushMessage(String title, String body, String clickType, String url, String intent , List<String> cidList) {
        // Same packing as the single-send overload, then hands off to the list-based batch send.
        GTNotification notification = new GTNotification();
        notification.setTitle(title);
        notification.setBody(body);
        notification.setClickType(clickType);
        notification.setUrl(url);
        notification.setIntent(intent);
        return batchPushMessage(notification,cidList);
    }

    /**
     * 批量发送，需要首先调用createMsg创建消息组，获取taskId
     * @param notification
     * @param cidList
     * @return
     */
    public boolean batchPushMessage(GTNotification notification,List<String> cidList) {
        // Batch sending takes two API calls: the message is registered first without an audience,
        // and the returned task id is then pushed to the cid list.
        PushDTO<Audience> pushDTO = new PushDTO<Audience>();
        pushDTO.setRequestId(UUID.randomUUID().toString().replace("-", ""));

        PushMessage pushMessage = new PushMessage();
        pushDTO.setPushMessage(pushMessage);

        // 设置消息参数中的notification参数
        pushMessage.setNotification(notification);

        // If creating the message fails, the error is logged and false is returned before any
        // device is targeted.
        ApiResult<TaskIdDTO> idDtoApiResult = pushApi.createMsg(pushDTO);
        if (!idDtoApiResult.isSuccess()) {
            logger.error("code:" + idDtoApiResult.getCode() + ", msg: " + idDtoApiResult.getMsg());
            return false;
        }
        // The task id ties the following list push to the message just created; the audience DTO
        // must carry it.
        String taskId = idDtoApiResult.getData().getTaskId();
        AudienceDTO audienceDTO = new AudienceDTO();
        Audience audience = new Audience();
        // The whole cid list goes into one audience and is sent in a single pushListByCid call.
        audience.setCid(cidList);
        audienceDTO.setAudience(audience);
        //必传项
        audienceDTO.setTaskid(taskId);

        // Only the success flag of the list push decides the return value; per-cid details in the
        // data map are not inspected.
        ApiResult<Map<String, Map<String, String>>> data = pushApi.pushListByCid(audienceDTO);
        if (!data.isSuccess()) {
            logger.error("code:" + data.getCode() + ", msg: " + data.getMsg());
        }
        return data.isSuccess();
    }
}
