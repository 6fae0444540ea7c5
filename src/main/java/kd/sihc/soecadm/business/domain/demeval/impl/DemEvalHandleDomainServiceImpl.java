/*
 * Turns a democratic evaluation bill, held as a DynamicObject, into the parameter maps that
 * BesEvalService expects, and turns the maps it returns into ResponseDTO results. Both ways of
 * starting a task begin with baseInfoHandle. The real-name path adds message-template fields, and
 * evalRelationHandle uses paramHandle on each evaluated-person entry to build evaluated objects,
 * evaluators and relations. The anonymous path uses evalPerHandle and account settings instead.
 * Most other methods send the bill's single "evaltask.id" and read the reply's "success" flag and
 * "message", whose type changes from call to call. The only state shared between calls is the
 * static channel list.
 */
package kd.sihc.soecadm.business.domain.demeval.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.queryservice.MsgTemplateQueryService;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.util.CodeRuleService;
import kd.sihc.soecadm.business.application.external.BesEvalService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalHandleDomainService;
import kd.sihc.soecadm.common.constants.demeval.DemEvalOperateConstants;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 民主测评服务处理类
 */
public class DemEvalHandleDomainServiceImpl implements IDemEvalHandleDomainService {
    private static final Log LOG = LogFactory.getLog(DemEvalHandleDomainServiceImpl.class);

    /**
     * Channel codes sent unchanged as "sendchannel" in every real-name task request. The static
     * block fills it once, and every call passes this same list instance.
     */
    private static final List<String> SEND_CHANNEL_LIST = new ArrayList<>();

    static {
        // 邮箱
        SEND_CHANNEL_LIST.add("0");
        // 手机（短信）
        SEND_CHANNEL_LIST.add("1");
        // 系统（消息）
        SEND_CHANNEL_LIST.add("2");
    }

    /**
     * Looks up the message template for the bill's org before anything else. With no template it
     * returns a localized failure and never calls the evaluation service. On success the reply's
     * "message" entry is read as a DynamicObject and returned as the data. On failure no text is
     * passed on.
     */
    @Override
    public ResponseDTO<DynamicObject> initRealEvalTask(DynamicObject demEval) {
        // 获取消息模板
        DynamicObject msgTemplate =  MsgTemplateQueryService.selectMsgTemplate(
                DemEvalOperateConstants.MSGTEMPLATE_ID, demEval.getLong("org.id"));
        // Nothing has been sent yet at this point, so returning here leaves no task half-created.
        if (Objects.isNull(msgTemplate)) {
            String errorMsg = String.format(ResManager.loadKDString("未找到符合条件的“消息模板”，" +
                    "无法“发起民主测评”。",
                    "DemEvalHandleDomainServiceImpl_0", "sihc-soecadm-business"));
            return new ResponseDTO<>(Boolean.FALSE, errorMsg);
        }
        // 转换参数
        Map<String, Object> map = realConvert2ParamMap(demEval, msgTemplate);
        // This log line and the one after the call bracket the external request with millisecond
        // timestamps, which shows how long the service took.
        LOG.info("发起民主测评时间012: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        Map<String, Object> resMap = BesEvalService.initRealEvalTask(map);
        LOG.info("发起民主测评时间013: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        // The Boolean is unboxed, so the reply must carry a "success" entry.
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE, (DynamicObject)resMap.get("message"));
        }
        return new ResponseDTO<>(Boolean.FALSE);
    }

    /**
     * Works like the real-name start but needs no message template, because the anonymous request
     * carries no notice fields. On success the created object comes back in "message". On failure
     * the DTO has no text.
     */
    @Override
    public ResponseDTO<DynamicObject> initAnonEvalTask(DynamicObject demEval) {
        // 转换参数
        Map<String, Object> map = anonConvert2ParamMap(demEval);
        LOG.info("发起民主测评时间014: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        Map<String, Object> resMap = BesEvalService.initAnonEvalTask(map);
        LOG.info("发起民主测评时间015: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE, (DynamicObject)resMap.get("message"));
        }
        return new ResponseDTO<>(Boolean.FALSE);
    }

    /**
     * Starts a single task. On failure "message" is read as a list of strings, and only its first
     * element is returned, so that list must not be empty.
     */
    @Override
    public ResponseDTO<Long> startEvalTask(DynamicObject demEval) {
        Map<String, Object> resMap = BesEvalService.startEvalTask(Collections.singletonList(
                demEval.getLong("evaltask.id")));
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<String> msgList = (List<String>) resMap.get("message");
        return new ResponseDTO<>(Boolean.FALSE, msgList.get(0));
    }

    /**
     * Sends the task ids of every bill in one batch, with zero ids included. On failure "message"
     * holds OperateErrorInfo objects and only the first one's text is returned. The flag passed on
     * is the reply's own "success", which is false on this branch.
     */
    @Override
    public ResponseDTO<Long> compEvalTask(List<DynamicObject> demEvalList) {
        List<Long> demEvalTaskIdList = demEvalList.stream()
                .map(demEval -> demEval.getLong("evaltask.id"))
                .collect(Collectors.toList());
        Map<String, Object> resMap = BesEvalService.complEvalTask(demEvalTaskIdList);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<OperateErrorInfo> errorInfoList = (List<OperateErrorInfo>) resMap.get("message");
        return new ResponseDTO<>((Boolean) resMap.get("success"), errorInfoList.get(0).getMessage());
    }

    /**
     * Bills whose "evaltask.id" is 0 are dropped first. For example, ids [0, 12] send only [12].
     * If every id is 0, the method reports success without calling the service.
     */
    @Override
    public ResponseDTO<Long> delEvalTask(List<DynamicObject> demEvalList) {
        List<Long> demEvalTaskIdList = demEvalList.stream()
                .map(demEval -> demEval.getLong("evaltask.id"))
                .filter(evalTaskId -> 0L != evalTaskId)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(demEvalTaskIdList)) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        Map<String, Object> resMap = BesEvalService.delEvalTask(demEvalTaskIdList);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<OperateErrorInfo> errorInfoList = (List<OperateErrorInfo>) resMap.get("message");
        return new ResponseDTO<>((Boolean) resMap.get("success"), errorInfoList.get(0).getMessage());
    }

    /**
     * Sends a one-entry map from the task id to the bill's "planenddate".
     */
    @Override
    public ResponseDTO<Long> adjPlanEndDate(DynamicObject demEval) {
        Map<Long, Date> map = new HashMap<>();
        map.put(demEval.getLong("evaltask.id"), demEval.getDate("planenddate"));
        Map<String, Object> resMap = BesEvalService.adjTaskEndDate(map);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        // 失败返回说明，返回map中message可能返回String或List<OperateErrorInfo>
        Object resMsg = resMap.get("message");
        // The two failure shapes give different results. A String message becomes a failure with
        // that text. Anything else is treated as a list of OperateErrorInfo, and its first message
        // is returned.
        if (resMap.get("message") instanceof String) {
            return new ResponseDTO<>(Boolean.FALSE, (String) resMsg);
        }else {
            List<OperateErrorInfo> errorInfoList = (List<OperateErrorInfo>) resMsg;
            return new ResponseDTO<>(Boolean.FALSE, errorInfoList.get(0).getMessage());
        }
    }

    /**
     * An id of 0 means no task exists for the bill. It counts as success with nothing to
     * terminate. Otherwise it sends task id to "terminationexplain" and returns the first error
     * text on failure.
     */
    @Override
    public ResponseDTO<Long> terEvalTask(DynamicObject demEval) {
        if (0L == demEval.getLong("evaltask.id")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        Map<Long, Object> map = new HashMap<>();
        map.put(demEval.getLong("evaltask.id"), demEval.getString("terminationexplain"));
        Map<String, Object> resMap = BesEvalService.terminateEvalTask(map);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<OperateErrorInfo> errorInfoList = (List<OperateErrorInfo>) resMap.get("message");
        return new ResponseDTO<>((Boolean) resMap.get("success"), errorInfoList.get(0).getMessage());
    }

    /**
     * Builds one relation-adjust request for the bill's task. It uses only the first content entry
     * of the task's "contententryentity", so the task must have at least one. Messages are turned
     * on, and their field config comes from the variable definitions of the configured use scene.
     * evalRelationHandle is run in "adjEvalRelation" mode so that evaluators not yet stored get
     * flagged as new.
     */
    @Override
    public ResponseDTO<Long> adjEvalRelation(DynamicObject demEval) {
        Map<String, Object> map  = new HashMap<>();
        DynamicObjectCollection contentEntryList = demEval.getDynamicObject("evaltask").
                getDynamicObjectCollection("contententryentity");
        map.put("evalTaskId", demEval.getLong("evaltask.id"));
        // 只传第一个测评内容分录
        map.put("evalContentId", contentEntryList.get(0).getLong("id"));
        map.put("needEvalBody", Boolean.FALSE);
        map.put("needSendMsg", Boolean.TRUE);
        map.put("sendMsgAppNumber", "soecadm");
        map.put("msgFieldConfig", constructSceneFieldMap(Collections.
                singletonList(DemEvalOperateConstants.USESCENE_ID)));
        // 参数处理
        evalRelationHandle(demEval, map, "adjEvalRelation");
        Map<Long, Map<String, Object>> resMap = BesEvalService.adjEvalRelation(Collections.singletonList(map));
        // An empty reply counts as failure. Otherwise the per-content result is looked up under
        // the same content entry id that was sent.
        if (MapUtils.isEmpty(resMap)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        Map<String, Object> resConMap = resMap.get(contentEntryList.get(0).getLong("id"));
        if ((Boolean) resConMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        return new ResponseDTO<>(Boolean.FALSE, (String) resConMap.get("message"));
    }

    /**
     * Checks whether one evaluated-person entry may be deleted from the task, using deleteType
     * "2". An employee entry (type "0") is identified by "empposorgrelid" with businessType "1".
     * Any other type uses "appremper.id" with businessType "2". Only the first content entry of
     * the task is sent.
     */
    @Override
    public ResponseDTO<Long> delEvalPerVerify(DynamicObject demEvalEntry, DynamicObject evalTask) {
        Map<String, Object> map  = new HashMap<>();
        String appRemPerType = demEvalEntry.getString("appremper.type");
        String appRemPerName = demEvalEntry.getString("appremper.name");
        DynamicObjectCollection contentEntryList = evalTask.getDynamicObjectCollection(
                "contententryentity");
        map.put("deleteType", "2");
        map.put("evalTaskId", evalTask.getLong("id"));
        // 只传第一个测评内容分录
        map.put("evalContentId", contentEntryList.get(0).getLong("id"));
        map.put("businessName", appRemPerName);
        map.put("businessId", "0".equals(appRemPerType) ?
                demEvalEntry.getLong("empposorgrelid") : demEvalEntry.getLong("appremper.id"));
        map.put("businessType", "0".equals(appRemPerType) ? "1" : "2");
        // 调用服务校验
        List<Map<String, Object>> resMapList = BesEvalService.
                delEvalRelVerify(Collections.singletonList(map));
        // The service is asked about one map, so only the first reply element is read. An empty
        // map there counts as failure.
        if (MapUtils.isEmpty(resMapList.get(0))) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        Map<String, Object> resMap = resMapList.get(0);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<String> msgList = (List<String>) resMap.get("message");
        return new ResponseDTO<>(Boolean.FALSE, msgList.get(0));
    }

    /**
     * 调用服务，删除民主测评人员校验（被测对象删除的时候的校验）
     *
     * @param delDemevalPerVerifyMaps 要删除的被测评对象的请求参数
     * @return 校验结果及失败信息
     */
    @Override
    public ResponseDTO<Long> delDemevalPerPerVerify(List<Map<String, Object>> delDemevalPerVerifyMaps) {
        // A null reply counts as failure. Otherwise every reply map is checked, and the overall
        // result is false if any one of them failed.
        List<Map<String, Object>> resMaps = BesEvalService.delEvalRelVerify(delDemevalPerVerifyMaps);
        if (Objects.isNull(resMaps)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 总结果
        boolean success = Boolean.TRUE;
        // Failure lines are joined with CRLF, one per failed object, and the result is an empty
        // string when none fail.
        StringJoiner stringJoiner = new StringJoiner("\r\n");
        for (Map<String, Object> resMap : resMaps) {
            if(!(Boolean) resMap.get("success")){
                // For error code "102" the service's own message is used as it is. Any other
                // failure gets the object's business name followed by the localized "already has
                // evaluation data" text.
                if (HRStringUtils.equals("102", (String)resMap.get("errorCode"))) {
                    stringJoiner.add((String)resMap.get("message"));
                }else {
                    stringJoiner.add(resMap.get("businessName") + "：" + ResManager.loadKDString(
                            "被测评对象已有评价信息，无法删除。",
                            "DemEvalHandleDomainServiceImpl_1", "sihc-soecadm-business"));
                }
                success = Boolean.FALSE;
            }
        }
        return new ResponseDTO<>(success, stringJoiner.toString());
    }

    /**
     * 调用服务，删除民主测评人员校验（测评人员删除的时候的校验）
     *
     * @param delEvalPerVerifyMaps 要删除的被评价对象的评价人请求参数
     * @return 校验结果及失败人员名称
     */
    @Override
    public ResponseDTO<Long> delEvalPerVerify(List<Map<String, Object>> delEvalPerVerifyMaps) {
        // Like the evaluated-object check, but it collects only the business names of failed
        // entries. Any single failure makes the overall result false.
        List<Map<String, Object>> resMaps = BesEvalService.delEvalRelVerify(delEvalPerVerifyMaps);
        if (Objects.isNull(resMaps)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 总结果
        boolean  success = Boolean.TRUE;
        List<String> stringJoiner = new ArrayList<>(resMaps.size());
        for (Map<String, Object> resMap : resMaps) {
            if (!(Boolean) resMap.get("success")) {
                stringJoiner.add((String)resMap.get("businessName"));
                success = Boolean.FALSE;
            }
        }
        // Each name is wrapped as ”name“, using these two quote marks in this order, and the
        // results are joined with a full-width comma. For example, names A and B give ”A“，”B“, and
        // no failures give an empty string with success true.
        return new ResponseDTO<>(success,stringJoiner.stream().map(item -> "”" + item +"“")
                .collect(Collectors.joining("，")));
    }

    /**
     * 构建场景字段map
     *
     * @param useSceneIds 使用场景id
     * @return 使用场景下各字段的集合
     */
    private Map<String, Map<String, String>> constructSceneFieldMap(List<Long> useSceneIds) {
        // 构建查询场景变量参数，获取该场景下的全部变量定义
        QFilter temSceneFilter = new QFilter("usescene", "in", useSceneIds);
        // The variable definitions are fetched through HRMServiceHelper from the soebs app's
        // IEvalMsgTempService. The filter is on "usescene" in the given ids, and the reply is cast
        // to a DynamicObject array.
        DynamicObject [] tempVariables = (DynamicObject [])HRMServiceHelper.invokeBizService("sihc",
                "soebs", "IEvalMsgTempService","getMsgSceneFields", new Object[]{temSceneFilter});

        // 遍历获取到的场景变量，组装成{fieldname：name}放入一个map中
        Map<String, Map<String, String>> scene2SceneFieldMap = new HashMap<>(16);
        // Groups the definitions by the string form of "usescene.id", mapping each "fieldname" to
        // "name". For example, two rows for scene 5 give {"5": {f1: n1, f2: n2}}. A repeated
        // fieldname within one scene keeps the last name seen.
        for (DynamicObject tempVariable : tempVariables) {
            // 判断 已有字段集合 里是否已经包含了某一 “使用场景” 字段，有则直接put,无则新建一个map
            if (scene2SceneFieldMap.containsKey(tempVariable.getString("usescene.id"))) {
                Map<String, String> map = scene2SceneFieldMap.get(tempVariable.getString("usescene.id"));
                map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
            } else {
                Map<String, String> map = new HashMap<>(16);
                // 将新建的map放入到 已有字段结合 map中
                scene2SceneFieldMap.put(tempVariable.getString("usescene.id"), map);
                map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
            }
        }
        return scene2SceneFieldMap;
    }

    /**
     * 匿名评价参数转换方法
     * @param demEval 单据对象
     * @return 最终参数
     */
    private Map<String, Object> anonConvert2ParamMap(DynamicObject demEval) {
        // The anonymous request takes the evaluated objects from evalPerHandle, so it builds no
        // relation list. Evaluators go in as a scope of employee ids plus a list of external
        // evaluators.
        Map<String, Object> map = baseInfoHandle(demEval);
        List<Map<String, Object>> evalObjectList = new ArrayList<>();
        // 被测评对象处理
        evalPerHandle(demEval, evalObjectList);
        map.put("evalObjectList", evalObjectList);
        // The evaluation body is fixed at 20 here. Anonymous mode "1" is sent as 10 and every
        // other mode as 20.
        map.put("evaluatornummax", demEval.getInt("evaluatornummax"));
        // 测评主体默认为20
        map.put("evalmainbody", 20);
        // 匿名设置
        String anonMode = demEval.getString("anonmode");
        // 账号匿名模式
        map.put("anonmode", "1".equals(anonMode) ? 10 : 20);
        // 账号设置
        map.put("accountletter", demEval.getString("accountletter"));
        // The account and password composition settings are copied from the bill as strings, apart
        // from "wordlength", which is read as an int.
        map.put("accountnumdigit", demEval.getString("accountnumdigit"));
        // 密码设置
        map.put("pwdletter", demEval.getString("pwdletter"));
        map.put("pwdspecialsymbol", demEval.getString("pwdspecialsymbol"));
        map.put("pwdnumdigit", demEval.getString("pwdnumdigit"));
        map.put("nologinsetting", demEval.getString("nologinsetting"));
        map.put("wordlength", demEval.getInt("wordlength"));
        map.put("displayversion", demEval.getString("displayversion"));
        // Only in mode "1", the same value that sends anonmode 10, are the account and password
        // pairs already on the bill copied from "anonentry".
        if ("1".equals(anonMode)) {
            // The time is taken once before the stream runs, so every copied account gets the same
            // generate time.
            Date nowDate = kd.sihc.soecadm.common.utils.DateUtils.now();
            List<Map<String, Object>> anonMapList = demEval.getDynamicObjectCollection(
                    "anonentry").stream().map(anonEntry -> {
                Map<String, Object> anonMap = new HashMap<>();
                anonMap.put("accountanon", anonEntry.getString("accountanon"));
                anonMap.put("passwordanon", anonEntry.getString("passwordanon"));
                // 生成时间为当前系统时间
                anonMap.put("generatetime", nowDate);
                return anonMap;
            }).collect(Collectors.toList());
            map.put("evalaccountanon", anonMapList);
        }
        // 测评人员范围
        List<Long> evaluatorList = demEval.getDynamicObjectCollection(
                "mulpersonfield").stream().map(mulPer -> mulPer.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        // 外部测评人员
        List<Map<String, Object>> evaluatorOutList = demEval.getDynamicObjectCollection(
                "extevaluatorentity").stream().map(extEvaluatorEntry -> {
            Map<String, Object> evaluatorMap = new HashMap<>();
            // Name, company, department, position and job are passed as LocaleString values. Phone
            // and email stay plain strings.
            evaluatorMap.put("name", extEvaluatorEntry.getLocaleString("extname"));
            evaluatorMap.put("phone", extEvaluatorEntry.getString("exttelephone"));
            evaluatorMap.put("email", extEvaluatorEntry.getString("extemail"));
            evaluatorMap.put("company", extEvaluatorEntry.getLocaleString("extcompany"));
            evaluatorMap.put("department", extEvaluatorEntry.getLocaleString("extadminorg"));
            evaluatorMap.put("position", extEvaluatorEntry.getLocaleString("extposition"));
            evaluatorMap.put("job", extEvaluatorEntry.getLocaleString("extjob"));
            return evaluatorMap;
        }).collect(Collectors.toList());
        // "evaluatorscope" is built from the employee ids ("fbasedataid_id") in the multi-select
        // "mulpersonfield".
        map.put("evaluatorscope", evaluatorList);
        map.put("evaluatorout", evaluatorOutList);
        return map;
    }

    /**
     * 真实评价参数转换方法
     *
     * @param demEval 单据对象
     * @param msgTemplate 消息模板dy
     * @return 最终参数
     */
    private Map<String, Object> realConvert2ParamMap(DynamicObject demEval,
                                                     DynamicObject msgTemplate) {
        // Adds notice and template fields to the base map. Notice is on, all three channels are
        // listed, and the email subject and body, SMS text and system message text are copied from
        // the template.
        Map<String, Object> map = baseInfoHandle(demEval);
        // 发送通知
        map.put("evalnoticemsg", 1);
        // 传消息模板id
        map.put("msgtemplateid", DemEvalOperateConstants.MSGTEMPLATE_ID);
        // 传发送渠道
        map.put("sendchannel", SEND_CHANNEL_LIST);
        map.put("emailtheme", msgTemplate.getString("emailtheme"));
        map.put("emailrichtext", msgTemplate.getString("emailrichtext_tag"));
        map.put("smstemplate", msgTemplate.getString("smstemplate"));
        map.put("systemplate", msgTemplate.getString("systemplate"));
        // For the real-name start, "evalContentId" is the bill's own id. The relation-adjust
        // request uses the task's first content entry id instead.
        map.put("evalContentId", demEval.getLong("id"));
        map.put("needEvalBody", Boolean.FALSE);
        // 处理评价关系等字段
        evalRelationHandle(demEval, map, "initRealEvalTask");
        return map;
    }

    /**
     * 被测评对象map组装处理
     *
     * @param demEval 单据对象
     * @param evalObjectList 被测评对象集合
     */
    private void evalPerHandle(DynamicObject demEval, List<Map<String, Object>> evalObjectList) {
        // “被评价人员”分录集合
        DynamicObjectCollection demEvalEntryList = demEval.getDynamicObjectCollection(
                "evalrealentry");
        // Builds one evaluated-object map per "evalrealentry" row. A type "0" row becomes
        // evalObjType "1" with its empposorgrelId. Any other type becomes "2" with id, name, phone
        // and company. The plain-string company is wrapped in a LocaleString.
        demEvalEntryList.forEach(demEvalEntry -> {
            Map<String, Object> evalObjectMap = new HashMap<>();
            String appRemPerType = demEvalEntry.getString("appremper.type");
            String evalObjType = "0".equals(appRemPerType) ? "1" : "2";
            evalObjectMap.put("evalObjType", evalObjType );
            // 被评价对象为员工
            if ("0".equals(appRemPerType)) {
                evalObjectMap.put("empposorgrelId", demEvalEntry.getLong("empposorgrelid"));
            } else {
                evalObjectMap.put("outEvalObjId", demEvalEntry.getLong("appremper.id"));
                evalObjectMap.put("name", demEvalEntry.getLocaleString("appremper.name"));
                evalObjectMap.put("phone", demEvalEntry.getString("appremper.telephone"));
                evalObjectMap.put("company", new LocaleString(demEvalEntry.getString("appremper.comname") ));
            }
            evalObjectList.add(evalObjectMap);
        });
    }

    /**
     * 评价关系map组装处理
     *
     * @param demEval 单据对象
     * @param entryType 主入口类型
     * @param map 评价关系对象
     */
    private void evalRelationHandle(DynamicObject demEval, Map<String, Object> map, String entryType) {
        // The three lists are fresh for each call, but all entries share them. That lets
        // paramHandle skip an evaluator already added for an earlier entry, and once filled the
        // lists are stored into the caller's map.
        List<Map<String, Object>> evalObjectList = new ArrayList<>();
        // 测评人员
        List<Map<String, Object>> evaluatorList = new ArrayList<>();
        List<Map<String, Object>> evalRelationList = new ArrayList<>();
        List<Long> databaseEmployeeIds = new ArrayList<>(16);
        List<String> databasePhones = new ArrayList<>(16);
        // Only in "adjEvalRelation" mode is the saved bill loaded, to record the employee ids and
        // external phones already stored. In "initRealEvalTask" mode both lists stay empty, so no
        // evaluator is ever flagged as new.
        if (HRStringUtils.equals("adjEvalRelation", entryType)) {
            // This is a fresh load by primary key, so it shows the stored state rather than the
            // edits held in the demEval object passed in.
            DynamicObject databaseDemEval = new HRBaseServiceHelper("soecadm_demeval").loadSingle(
                    demEval.getPkValue());
            DynamicObjectCollection databaseDemEvalRltEntryList = databaseDemEval.getDynamicObjectCollection(
                    "evalrealentry");
            DynamicObjectCollection databaseOutPelEntryList = databaseDemEval.getDynamicObjectCollection(
                    "outpelentry");
            // 存储数据库中测评人员
            for (DynamicObject databaseDemEvalRlt : databaseDemEvalRltEntryList) {
                DynamicObjectCollection employees = databaseDemEvalRlt.getDynamicObjectCollection(
                        "employees");
                // Entries with no "employees" collection add nothing to the stored id list.
                if (Objects.nonNull(employees)) {
                    databaseEmployeeIds.addAll(employees.stream().map(item ->
                            item.getLong("fbasedataid.id")).collect(Collectors.toList()));
                }
            }
            if (Objects.nonNull(databaseOutPelEntryList)) {
                databasePhones.addAll(databaseOutPelEntryList.stream().map(item ->
                        item.getString("evalorouttel")).collect(Collectors.toList()));
            }
        }
        // “被评价人员”分录集合
        DynamicObjectCollection demEvalEntryList = demEval.getDynamicObjectCollection("evalrealentry");
        // 外部测评人员集合
        DynamicObjectCollection outPelEntryList = demEval.getDynamicObjectCollection("outpelentry");
        // Entries are handled in collection order, so the first entry that names a given evaluator
        // is the one that adds it to the shared evaluator list.
        demEvalEntryList.forEach(demEvalEntry ->
                paramHandle(entryType, evalObjectList, evaluatorList, evalRelationList, databaseEmployeeIds,
                        databasePhones,
                        outPelEntryList, demEvalEntry));
        map.put("evalObjectList", evalObjectList);
        map.put("evaluatorList", evaluatorList);
        map.put("evalRelationList", evalRelationList);
    }

    /**
     * 评价关系map组装处理
     *
     * @param entryType 主入口类型
     * @param evalObjectList 评价关系对象集合
     * @param evaluatorList 测评人员集合
     * @param evalRelationList 评价关系集合
     * @param databaseEmployeeIds 首次加载单据时，评价关系表存在的测评人id集合
     * @param databasePhones 首次加载单据时，评价关系表存在的测评人手机号集合
     * @param outPelEntryList 外部测评人员分录集合
     */
    private void paramHandle(String entryType, List<Map<String, Object>> evalObjectList,
                             List<Map<String, Object>> evaluatorList,
                             List<Map<String, Object>> evalRelationList, List<Long> databaseEmployeeIds,
                             List<String> databasePhones, DynamicObjectCollection outPelEntryList,
                             DynamicObject demEvalEntry) {


        // For one evaluated-person entry, adds an object map and a relation map, and appends any
        // evaluator not yet in the shared list. Type "0" maps to "1" both here and in
        // evalPerHandle.
        Map<String, Object> evalObjectMap = new HashMap<>();
        Map<String, Object> evalRelationMap = new HashMap<>();
        String appRemPerType = demEvalEntry.getString("appremper.type");
        String evalObjType = "0".equals(appRemPerType) ? "1" : "2";
        evalObjectMap.put("evalObjType", evalObjType );
        evalRelationMap.put("evalObjectType", evalObjType);
        // 被评价对象为员工
        if ("0".equals(appRemPerType)) {
            evalObjectMap.put("empposorgrelId", demEvalEntry.getLong("empposorgrelid"));
            // In both the object and relation maps, the relation's evalObjectId is the same id
            // that identifies the object: empposorgrelid for employees and appremper.id for
            // others.
            evalRelationMap.put("evalObjectId", demEvalEntry.getLong("empposorgrelid"));
        } else {
            evalObjectMap.put("outEvalObjId", demEvalEntry.getLong("appremper.id"));
            evalObjectMap.put("name", demEvalEntry.getLocaleString("appremper.name"));
            evalObjectMap.put("phone", demEvalEntry.getString("appremper.telephone"));
            evalObjectMap.put("company", new LocaleString(demEvalEntry.getString("appremper.comname")));
            evalRelationMap.put("evalObjectId", demEvalEntry.getLong("appremper.id"));
        }
        // 被评价对象配套的测评人员
        DynamicObjectCollection employeeList = demEvalEntry.getDynamicObjectCollection(
                "employees");
        // 构建一个专门的evaluatorList
        List<Map<String, Object>> evaluatorRelList = new ArrayList<>();
        // Employees are deduplicated across entries by id among type "1" evaluators, but every
        // entry still gets its own relation item. For example, employee 7 under entries A and B
        // gives one evaluator and two relation items.
        if (CollectionUtils.isNotEmpty(employeeList)) {
            employeeList.forEach(employee -> {
                // The cast assumes every type "1" evaluator has "employeeId". That holds because
                // this method is the only place such maps are added, and it always sets that key.
                boolean evaluatorExists = evaluatorList.stream().anyMatch(evaluator ->
                        "1".equals(evaluator.get("evaluatorType")) &&
                                ((Long) evaluator.get("employeeId")).longValue() == employee.getLong("fbasedataid_id"));
                if (!evaluatorExists) {
                    Map<String, Object> evaluatorMap = new HashMap<>();
                    evaluatorMap.put("evaluatorType", "1");
                    evaluatorMap.put("employeeId", employee.getLong("fbasedataid_id"));
                    // 数据库中不含此员工信息，且是完善测评关系时，标识为新增
                    if (HRStringUtils.equals("adjEvalRelation", entryType) &&
                            !databaseEmployeeIds.contains(employee.getLong("fbasedataid_id"))) {
                        // "evaluatorOpType" is set only for a newly added evaluator in adjust mode
                        // whose id is missing from the stored bill. Otherwise the key is left out.
                        evaluatorMap.put("evaluatorOpType", "1");
                    }
                    evaluatorList.add(evaluatorMap);
                }
                Map<String, Object> evaluatorRelMap = new HashMap<>();
                evaluatorRelMap.put("evaluatorId", employee.getLong("fbasedataid_id"));
                evaluatorRelMap.put("evaluatorType", "1");
                evaluatorRelList.add(evaluatorRelMap);
            });
            // The key is set only when employees exist. The external branch below stores the same
            // list object again after adding its own items.
            evalRelationMap.put("evaluatorList",evaluatorRelList);
        }
        // 被评价对象配套的外部测评人员
        String evaluatorIds = demEvalEntry.getString("evaluatorrealid_tag");
        if (StringUtils.isNotEmpty(evaluatorIds)) {
            // "evaluatorrealid_tag" holds comma-separated ids of "outpelentry" rows, for example
            // "3,8" gives [3, 8]. Each piece must be a bare number, or parseLong throws.
            List<Long> evaluatorIdList = Arrays.stream(evaluatorIds.split(",")).map(Long::parseLong).
                    collect(Collectors.toList());
            evaluatorIdList.forEach( evaluatorId -> {
                // 所有外部测评人员中，是被评价对象配套的测评人
                DynamicObject outPelEntry = (DynamicObject)outPelEntryList.stream()
                        .filter(putPerEntry -> evaluatorId == putPerEntry.getLong("id"))
                        .findFirst().orElse(null);
                // Ids with no matching external row are skipped and produce neither an evaluator
                // nor a relation item.
                if (Objects.nonNull(outPelEntry)) {
                    // External evaluators are deduplicated by name and phone, not by row id. Two
                    // rows with the same name and phone give one evaluator, while each relation
                    // item still uses its own row id.
                    boolean evaluatorExists = evaluatorList.stream().anyMatch(evaluator ->
                            "2".equals(evaluator.get("evaluatorType")) &&
                                    outPelEntry.get("evaloroutname").equals(evaluator.get("name")) &&
                                    outPelEntry.get("evalorouttel").equals(evaluator.get("phone")));
                    if (!evaluatorExists) {
                        Map<String, Object> evaluatorMap = new HashMap<>();
                        evaluatorMap.put("evaluatorType", "2");
                        evaluatorMap.put("outEvaluatorId", evaluatorId);
                        // map中无数据库中的此次信息，且是完善测评关系时，标识为新增
                        if (HRStringUtils.equals("adjEvalRelation", entryType) &&
                                !databasePhones.contains(outPelEntry.getString("evalorouttel"))) {
                            // In adjust mode an external evaluator counts as new when its phone
                            // was not among the stored phones.
                            evaluatorMap.put("evaluatorOpType", "1");
                        }
                        evaluatorMap.put("name", outPelEntry.get("evaloroutname"));
                        evaluatorMap.put("phone", outPelEntry.get("evalorouttel"));
                        evaluatorMap.put("email", outPelEntry.get("evaloroutemail"));
                        evaluatorMap.put("company", outPelEntry.get("evaloroutcompany"));
                        evaluatorMap.put("department", outPelEntry.get("evaloroutadminorg"));
                        evaluatorMap.put("position", outPelEntry.get("evaloroutpos"));
                        evaluatorMap.put("job", outPelEntry.get("evaloroutjob"));
                        evaluatorList.add(evaluatorMap);
                    }
                    // Added for every matched row, even when the evaluator itself was already
                    // listed.
                    Map<String, Object> evaluatorRelMap = new HashMap<>();
                    evaluatorRelMap.put("evaluatorId", evaluatorId);
                    evaluatorRelMap.put("evaluatorType", "2");
                    evaluatorRelList.add(evaluatorRelMap);
                }
            });
            evalRelationMap.put("evaluatorList", evaluatorRelList);
        }
        // Each call appends exactly one object and one relation, so positions in the two lists
        // match entry order.
        evalObjectList.add(evalObjectMap);
        evalRelationList.add(evalRelationMap);
    }

    /**
     * 基本参数处理
     *
     * @param demEval 单据对象
     * @return 基本参数
     */
    private Map<String, Object> baseInfoHandle(DynamicObject demEval) {
        // Common fields for both kinds of task start: org, name, scene, dates, modes, template and
        // creator. Auto-start and auto-end are always off, and specificevaluator is fixed at 10.
        Map<String, Object> map = new HashMap<>();
        map.put("org", demEval.getLong("org.id"));
        // 当前登录人的主组织
        Long mainOrgId = UserServiceHelper.getUserMainOrgId(UserServiceHelper.
                getCurrentUserId());
        // The admin org comes from the current user's main org, not from the bill.
        map.put("adminorg", mainOrgId);
        // Further down, "responsemode" and "processmode" are parsed with Integer.valueOf, so they
        // must be numeric strings. "allow" becomes 1 only for "1" and 0 otherwise. A new task
        // number is taken from the code rule on every call.
        map.put("name", demEval.getString("name"));
        // 民主测评场景
        map.put("evalscen", DemEvalOperateConstants.EVALSCEN_ID);
        // 自动开始默认为否
        map.put("autostart", Boolean.FALSE);
        // 测评开始时间
        map.put("startdate", demEval.getDate("startdate"));
        // 自动结束默认为否
        map.put("autoend", Boolean.FALSE);
        // 计划结束时间
        map.put("planenddate", demEval.getDate("planenddate"));
        // 响应方式
        map.put("responsemode", Integer.valueOf(demEval.getString("responsemode")));
        // 是否允许
        map.put("allow", "1".equals(demEval.getString("allow")) ? 1 : 0);
        // 考评流程
        map.put("processmode", Integer.valueOf(demEval.getString("processmode")));
        // 测评模板
        map.put("evaltemp", demEval.getLong("evaltemp.id"));
        // 测评任务编号
        map.put("number", CodeRuleService.generateNumber("soeem_evaltask"));
        // 指定测评人默认为10
        map.put("specificevaluator", 10);
        // 创建人
        map.put("evaltaskcreator", UserServiceHelper.getCurrentUserId());
        return map;
    }

    /**
     * 获取匿名评价配置
     *
     * @return 匿名评价配置
     */
    @Override
    public ResponseDTO<DynamicObject> getAnonConfig() {
        // A null reply counts as failure. Otherwise the flag, the message and the "configInfo"
        // object are passed through unchanged.
        Map<String, Object> resMap = BesEvalService.getAnonConfig();
        if(Objects.isNull(resMap)){
            return new ResponseDTO<>(Boolean.FALSE);
        }
        return new ResponseDTO<>((Boolean) resMap.get("success"),
                (String)resMap.get("message"),
                (DynamicObject) resMap.get("configInfo"));
    }

    /**
     * 生成匿名账号
     *
     * @param paramMap 生成参数
     * @return 匿名账号信息
     */
    @Override
    public ResponseDTO<List<Map<String, Object>>> generateAnonAccount(Map<String, Object> paramMap) {
        // A null reply counts as failure. Otherwise the flag, the message and the "accountInfo"
        // list of generated accounts are passed through.
        Map<String, Object> resMap = BesEvalService.generateAnonAccount(paramMap);
        if(Objects.isNull(resMap)){
            return new ResponseDTO<>(Boolean.FALSE);
        }
        return new ResponseDTO<>((Boolean) resMap.get("success"),
                (String)resMap.get("message"),
                (List<Map<String, Object>>)resMap.get("accountInfo"));
    }

    /**
     * 获取未完成任务测评人员信息
     *
     * @param demEval 单据对象
     * @return 未完成的测评人员
     */
    @Override
    public ResponseDTO<List<String>> getIncompleteEvaluator(DynamicObject demEval) {
        // The reply is keyed by task id. Success is true when that id's list is null or empty,
        // meaning no evaluator is unfinished. For example, ["A"] gives false together with the
        // list.
        long evalTaskId =demEval.getLong("evaltask.id");
        Map<Long, Object> resMap = BesEvalService.getIncompleteEvaluator(
                Collections.singletonList(evalTaskId));
        List<String> resPerList = (List<String>) resMap.get(evalTaskId);
        return new ResponseDTO<>(CollectionUtils.isEmpty(resPerList), resPerList);
    }

    /**
     * 获取评价任务评价结果
     *
     * @param taskId 任务id
     * @return 评价结果
     */
    @Override
    public ResponseDTO<Map<Long, List<Map<String, Object>>>> getEvalTaskResult(Long taskId) {
        // A null reply counts as failure. Otherwise "resultInfo", a map from id to result rows, is
        // passed through with the reply's flag and message.
        Map<String, Object> resMap = BesEvalService.getEvalTaskResult(taskId);
        if(Objects.isNull(resMap)){
            return new ResponseDTO<>(Boolean.FALSE);
        }
        return new ResponseDTO<>((Boolean) resMap.get("success"),
                (String)resMap.get("message"),
                (Map<Long, List<Map<String, Object>>>) resMap.get("resultInfo"));
    }

    /**
     * 发送消息
     * @param demEval 单据数据包
     */
    @Override
    public void sendMsg(DynamicObject demEval) {
        // Sends messages for the bill's task under the configured use scene. Nothing is returned
        // or checked here.
        long evalTaskId = demEval.getLong("evaltask.id");
        BesEvalService.sendMsg(Collections.singletonList(evalTaskId),
                DemEvalOperateConstants.USESCENE_ID);
    }
}
