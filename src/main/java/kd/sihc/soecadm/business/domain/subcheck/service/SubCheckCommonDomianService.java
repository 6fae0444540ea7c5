/*
 * Writes verification results into the one activity record of a given entity that carries a given
 * appremregid. updateSubCheck4Activity first turns the conobs code into a localized label. It then
 * loads the record through querySubCheck4ActivityByAppRemRegId, copies the inputs onto it and
 * builds conobssplice from the label and the explanation text. It optionally marks the record
 * finished, stamps the modifier and time, saves it with updateOne and returns the saved id. If no
 * record matches, nothing is written and 0 is returned.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.common.utils.StringJoinUtils;

/**
 * @Description: 免认定其他活动更新公共逻辑
 *
 */
public class SubCheckCommonDomianService {
    /** 不影响任免 */
    private static final String CONOBS_NO_EFFECT = "A";

    /** 影响任免 */
    private static final String CONOBS_EFFECT = "B";

    /**
     * 传参修改具体更新方法
     *
     * @param activityName
     *            实体
     * @param verdate
     *            认定时间
     * @param verifiers
     *            认定人
     * @param conobs
     *            任免处理
     * @param versitexplan
     *            说明
     * @param appremregId
     *            申报登记id
     * @param completeFlag
     *            是否为完结
     * @return 活动表单id，未更新时为0
     */

    public Long updateSubCheck4Activity(String activityName, Object verdate, Object verifiers, Object conobs,
        Object versitexplan, Long appremregId, boolean completeFlag) {
        // Stays empty for any code other than "A" or "B", so conobssplice then holds only the
        // explanation part.
        String conobString = "";
        if (CONOBS_NO_EFFECT.equals(conobs)) {// A：不影响任免/任经
            conobString = ResManager.loadKDString("不影响任免", "ISubCheckCommonOp_0", "sihc-soecadm-opplugin");
        }
        if (CONOBS_EFFECT.equals(conobs)) {// B:影响任免/任经
            conobString = ResManager.loadKDString("影响任免", "ISubCheckCommonOp_1", "sihc-soecadm-opplugin");
        }
        // 查询出实体
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(activityName);
        // A second helper is created inside this query, separate from hrBaseServiceHelper, which
        // is used only for the save.
        DynamicObject obj = querySubCheck4ActivityByAppRemRegId(activityName, appremregId);
        // No record for this appremregid means nothing is updated and the caller gets 0.
        if (!HRObjectUtils.isEmpty(obj)) {
            // 认定时间
            obj.set("verdate", verdate);
            obj.set("verifier", verifiers);
            obj.set("conobs", conobs);
            obj.set("versitexplan", versitexplan);
            // A non-null versitexplan must be an OrmLocaleValue or the cast throws
            // ClassCastException. A null one contributes an empty string. For example, with conobs
            // "B" the label for affecting appointment is joined with the explanation's
            // current-locale text.
            obj.set("conobssplice", StringJoinUtils.getInstance()
                .getJoinStr(conobString, Objects.isNull(versitexplan) ? "" : Objects.requireNonNull(
                    (OrmLocaleValue)versitexplan).getLocaleValue()));
            obj.set("appremregid", appremregId);
            // When completeFlag is false, activitystatus keeps whatever value was loaded.
            if (completeFlag) {
                // 标记为已完结
                obj.set("activitystatus", "1");
            }
            obj.set("modifier", UserServiceHelper.getCurrentUserId());
            obj.set("modifytime", new Date());
            // The id is returned only when updateOne gives back a DynamicObject; any other result,
            // including null, yields 0.
            Object updateOne = hrBaseServiceHelper.updateOne(obj);
            // 返回活动表单id
            return !Objects.isNull(updateOne) && updateOne instanceof DynamicObject
                ? ((DynamicObject)updateOne).getLong("id") : 0L;
        }
        return 0L;
    }

    /**
     * Loads id, verification fields, status, conobssplice, perpositionentity.instanceid and the
     * creator and modifier audit fields, so the record saved by updateSubCheck4Activity carries
     * these loaded values.
     */
    public DynamicObject querySubCheck4ActivityByAppRemRegId(String activityName, Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(activityName);
        QFilter qFilter = new QFilter("appremregid", "=", appRemRegId);
        return hrBaseServiceHelper.queryOne(
            "id,verdate,verifier,conobs,versitexplan,appremregid,activitystatus,conobssplice," + "perpositionentity"
                + ".instanceid,creator,createtime,modifier,modifytime", qFilter);
    }

}
