/*
 * Facade over the outside evaluation application (soeem), which owns the evaluation tasks
 * (soeem_evaltask) that democratic evaluation bills hand their evaluated persons and evaluators
 * to. Each static method passes its arguments to the matching method of the remote
 * EvalTaskMService through HRMServiceHelper.invokeHRMPService and casts the untyped reply to the
 * shape DemEvalHandleDomainServiceImpl reads: most replies are maps with a "success" flag and a
 * "message" whose type depends on the call. No state is kept besides the logger.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class BesEvalService {

  private static final Log LOG = LogFactory.getLog(BesEvalService.class);

  /**
   * 测评应用
   */
  private static final String APP_ID = "soeem";

  /**
   * 测评任务服务
   */
  private static final String SERVICE_NAME = "EvalTaskMService";

  /**
   * 发起实名测评任务，返回 success 与 message（测评任务）
   */
  public static Map<String, Object> initRealEvalTask(Map<String, Object> paramMap) {
    LOG.info("BesEvalService.initRealEvalTask.name:{}", paramMap.get("name"));
    return (Map<String, Object>) invoke("initRealEvalTask", paramMap);
  }

  /**
   * 发起匿名测评任务，返回 success 与 message（测评任务）
   */
  public static Map<String, Object> initAnonEvalTask(Map<String, Object> paramMap) {
    LOG.info("BesEvalService.initAnonEvalTask.name:{}", paramMap.get("name"));
    return (Map<String, Object>) invoke("initAnonEvalTask", paramMap);
  }

  /**
   * 开始测评任务，失败时 message 为 List<String>
   */
  public static Map<String, Object> startEvalTask(List<Long> evalTaskIds) {
    LOG.info("BesEvalService.startEvalTask.evalTaskIds:{}", evalTaskIds);
    return (Map<String, Object>) invoke("startEvalTask", evalTaskIds);
  }

  /**
   * 完成测评任务，失败时 message 为 List<OperateErrorInfo>
   */
  public static Map<String, Object> complEvalTask(List<Long> evalTaskIds) {
    LOG.info("BesEvalService.complEvalTask.evalTaskIds:{}", evalTaskIds);
    return (Map<String, Object>) invoke("complEvalTask", evalTaskIds);
  }

  /**
   * 删除测评任务，失败时 message 为 List<OperateErrorInfo>
   */
  public static Map<String, Object> delEvalTask(List<Long> evalTaskIds) {
    LOG.info("BesEvalService.delEvalTask.evalTaskIds:{}", evalTaskIds);
    return (Map<String, Object>) invoke("delEvalTask", evalTaskIds);
  }

  /**
   * 调整测评任务计划结束日期，key 为测评任务id
   */
  public static Map<String, Object> adjTaskEndDate(Map<Long, Date> taskEndDateMap) {
    LOG.info("BesEvalService.adjTaskEndDate.taskEndDateMap:{}", taskEndDateMap);
    return (Map<String, Object>) invoke("adjTaskEndDate", taskEndDateMap);
  }

  /**
   * 终止测评任务，key 为测评任务id，value 为终止说明
   */
  public static Map<String, Object> terminateEvalTask(Map<Long, Object> taskExplainMap) {
    LOG.info("BesEvalService.terminateEvalTask.taskIds:{}", taskExplainMap.keySet());
    return (Map<String, Object>) invoke("terminateEvalTask", taskExplainMap);
  }

  /**
   * 调整评价关系，返回以测评内容分录id为key的结果
   */
  public static Map<Long, Map<String, Object>> adjEvalRelation(List<Map<String, Object>> paramMaps) {
    LOG.info("BesEvalService.adjEvalRelation.size:{}", paramMaps.size());
    return (Map<Long, Map<String, Object>>) invoke("adjEvalRelation", paramMaps);
  }

  /**
   * 删除评价关系校验，每个请求返回一个结果
   */
  public static List<Map<String, Object>> delEvalRelVerify(List<Map<String, Object>> paramMaps) {
    LOG.info("BesEvalService.delEvalRelVerify.size:{}", paramMaps == null ? 0 : paramMaps.size());
    return (List<Map<String, Object>>) invoke("delEvalRelVerify", paramMaps);
  }

  /**
   * 获取匿名评价配置，configInfo 为配置对象
   */
  public static Map<String, Object> getAnonConfig() {
    return (Map<String, Object>) invoke("getAnonConfig");
  }

  /**
   * 生成匿名账号，accountInfo 为账号集合
   */
  public static Map<String, Object> generateAnonAccount(Map<String, Object> paramMap) {
    LOG.info("BesEvalService.generateAnonAccount.paramMap:{}", paramMap);
    return (Map<String, Object>) invoke("generateAnonAccount", paramMap);
  }

  /**
   * 获取未完成测评的测评人员名称，key 为测评任务id
   */
  public static Map<Long, Object> getIncompleteEvaluator(List<Long> evalTaskIds) {
    LOG.info("BesEvalService.getIncompleteEvaluator.evalTaskIds:{}", evalTaskIds);
    return (Map<Long, Object>) invoke("getIncompleteEvaluator", evalTaskIds);
  }

  /**
   * 获取测评任务结果，resultInfo 以测评内容分录id为key
   */
  public static Map<String, Object> getEvalTaskResult(Long evalTaskId) {
    LOG.info("BesEvalService.getEvalTaskResult.evalTaskId:{}", evalTaskId);
    return (Map<String, Object>) invoke("getEvalTaskResult", evalTaskId);
  }

  /**
   * 发送测评通知消息
   */
  public static void sendMsg(List<Long> evalTaskIds, Long useSceneId) {
    LOG.info("BesEvalService.sendMsg.evalTaskIds:{},useSceneId:{}", evalTaskIds, useSceneId);
    invoke("sendMsg", evalTaskIds, useSceneId);
  }

  private static Object invoke(String methodName, Object... params) {
    return HRMServiceHelper.invokeHRMPService(APP_ID, SERVICE_NAME, methodName, params);
  }
}
