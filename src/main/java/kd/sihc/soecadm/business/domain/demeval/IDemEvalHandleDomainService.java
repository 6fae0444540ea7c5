package kd.sihc.soecadm.business.domain.demeval;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

/**
 * 民主测评服务处理（对接测评任务服务）
 */
public interface IDemEvalHandleDomainService {

    /**
     * 发起实名测评任务
     *
     * @param demEval 民主测评单
     * @return 生成的测评任务
     */
    ResponseDTO<DynamicObject> initRealEvalTask(DynamicObject demEval);

    /**
     * 发起匿名测评任务
     *
     * @param demEval 民主测评单
     * @return 生成的测评任务
     */
    ResponseDTO<DynamicObject> initAnonEvalTask(DynamicObject demEval);

    /**
     * 开始测评任务
     *
     * @param demEval 民主测评单
     * @return 结果
     */
    ResponseDTO<Long> startEvalTask(DynamicObject demEval);

    /**
     * 完成测评任务
     *
     * @param demEvalList 民主测评单集合
     * @return 结果
     */
    ResponseDTO<Long> compEvalTask(List<DynamicObject> demEvalList);

    /**
     * 删除测评任务
     *
     * @param demEvalList 民主测评单集合
     * @return 结果
     */
    ResponseDTO<Long> delEvalTask(List<DynamicObject> demEvalList);

    /**
     * 调整测评任务计划结束日期
     *
     * @param demEval 民主测评单
     * @return 结果
     */
    ResponseDTO<Long> adjPlanEndDate(DynamicObject demEval);

    /**
     * 终止测评任务
     *
     * @param demEval 民主测评单
     * @return 结果
     */
    ResponseDTO<Long> terEvalTask(DynamicObject demEval);

    /**
     * 调整评价关系
     *
     * @param demEval 民主测评单
     * @return 结果
     */
    ResponseDTO<Long> adjEvalRelation(DynamicObject demEval);

    /**
     * 删除被评价人员校验
     *
     * @param demEvalEntry 被评价人员分录
     * @param evalTask 测评任务
     * @return 结果
     */
    ResponseDTO<Long> delEvalPerVerify(DynamicObject demEvalEntry, DynamicObject evalTask);

    /**
     * 删除被测评对象校验
     *
     * @param delDemevalPerVerifyMaps 请求参数
     * @return 校验结果及失败信息
     */
    ResponseDTO<Long> delDemevalPerPerVerify(List<Map<String, Object>> delDemevalPerVerifyMaps);

    /**
     * 删除测评人员校验
     *
     * @param delEvalPerVerifyMaps 请求参数
     * @return 校验结果及失败人员名称
     */
    ResponseDTO<Long> delEvalPerVerify(List<Map<String, Object>> delEvalPerVerifyMaps);

    /**
     * 获取匿名评价配置
     *
     * @return 匿名评价配置
     */
    ResponseDTO<DynamicObject> getAnonConfig();

    /**
     * 生成匿名账号
     *
     * @param paramMap 生成参数
     * @return 匿名账号信息
     */
    ResponseDTO<List<Map<String, Object>>> generateAnonAccount(Map<String, Object> paramMap);

    /**
     * 获取未完成任务测评人员信息
     *
     * @param demEval 民主测评单
     * @return 未完成的测评人员
     */
    ResponseDTO<List<String>> getIncompleteEvaluator(DynamicObject demEval);

    /**
     * 获取评价任务评价结果
     *
     * @param taskId 任务id
     * @return 评价结果
     */
    ResponseDTO<Map<Long, List<Map<String, Object>>>> getEvalTaskResult(Long taskId);

    /**
     * 发送消息
     *
     * @param demEval 民主测评单
     */
    void sendMsg(DynamicObject demEval);
}
