/*
 * Gives the soecadm_convo entity its repository access and form helpers on top of
 * AbstractActivityBillCommonService, overriding its hooks to merge and to skip bill creation.
 * Lookups, inserts and updates all go through CommonRepository with the same entity number that
 * getEntityNumber reports. One setValueHandle fills a form's convo_entity rows from loaded
 * records, and the other copies edited fields onto a stored record. stop sets the activity status
 * of every convo tied to the given appointment registrations, then saves them through updateConvo.
 */
package kd.sihc.soecadm.business.domain.convo.impl;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.domain.convo.IConvoDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.util.InterlocutorHelper;

import org.apache.commons.collections4.CollectionUtils;

public class ConvoDomainService extends AbstractActivityBillCommonService implements
    IConvoDomainService {

    /**
     * Returns true unconditionally for the base class's merge hook.
     */
    protected boolean isMerge() {
        return true;
    }

    protected void generateBill(DynamicObject activityBillDyn) {
        // 此处不生成单据
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_convo";
    }

    @Override
    public void insertConvo(DynamicObject convo) {
        CommonRepository.insert(convo, "soecadm_convo");
    }

    @Override
    public List<DynamicObject> selectConvoListByIdList(List<Long> convoIdList) {
        return CommonRepository.selectByIdList(convoIdList, "soecadm_convo");
    }

    @Override
    public DynamicObject updateConvo(DynamicObject convo) {
        // The repository's return value is cast to a single DynamicObject, so callers get the
        // updated record back.
        return (DynamicObject) CommonRepository.update(convo, "soecadm_convo");
    }

    @Override
    public void setValueHandle(IFormView view, List<DynamicObject> convoList) {
        DynamicObjectCollection existsConvoList = view.getModel().getDataEntity(true)
            .getDynamicObjectCollection("convo_entity");
        // Starts at the count of existing rows so values land in the newly appended rows; with 2
        // existing rows and 3 convos, rows 2, 3 and 4 are filled. AtomicInteger lets the lambda
        // advance the counter.
        AtomicInteger index = new AtomicInteger(existsConvoList.size());
        // The rows must exist before setValue targets their indexes, so they are all created in
        // one batch first.
        view.getModel().batchCreateNewEntryRow("convo_entity",
            convoList.size());
        convoList.forEach(convo -> {
            view.getModel().setValue("convoid", convo.get(
                "id"), index.get());
            view.getModel().setValue("name", convo.get(
                "fullname"), index.get());
            view.getModel().setValue("number", convo.get(
                "fullnumber"), index.get());
            index.getAndIncrement();
        });
    }

    @Override
    public void updateConvo(List<DynamicObject> convoList) {
        CommonRepository.update(convoList.toArray(new DynamicObject[0]),
            "soecadm_convo");
    }

    @Override
    public void addProperty(PreparePropertysEventArgs args) {
        // Adds these field keys so the records loaded for this operation carry the status, convo
        // fields and person entries that later steps read.
        args.getFieldKeys().add("activitystatus");
        args.getFieldKeys().add("convoperson");
        args.getFieldKeys().add("convodate");
        args.getFieldKeys().add("convoaddr");
        args.getFieldKeys().add("convosm");
        args.getFieldKeys().add("appremregid");
        args.getFieldKeys().add("perpositionentity.instanceid");
        args.getFieldKeys().add("convopersonentry");
        args.getFieldKeys().add("jconvoperson");
        args.getFieldKeys().add("inconvoperson");
        args.getFieldKeys().add("percategory");
    }

    @Override
    public void setValueHandle(DynamicObject convo, DynamicObject inpConvo) {
        convo.set("convoperson", inpConvo.get("convoperson"));
        convo.set("convodate", inpConvo.getDate("convodate"));
        convo.set("convoaddr", inpConvo.getString("convoaddr"));
        convo.set("convosm", inpConvo.getString("convosm"));
        // Each copy also stamps the current user and time as modifier and modify time.
        convo.set("modifier", UserServiceHelper.getCurrentUserId());
        convo.set("modifytime", new Date());
        InterlocutorHelper.setInterlocutorValue(convo, inpConvo);
    }

    @Override
    public DynamicObject selectConvoById(Long convoId) {
        return CommonRepository.selectById(convoId, "soecadm_convo");
    }

    public void stop(List<Long> appremregIds) {
        QFilter qFilter = new QFilter("appremregid", "in", appremregIds);
        List<DynamicObject> convoList = CommonRepository.selectByFilter(qFilter.toArray(),
            "soecadm_convo");
        // An empty or missing result ends the call without any update.
        if (CollectionUtils.isEmpty(convoList)) {
            return;
        }
        // Every matching convo gets activitystatus "2" whatever its current value, and all of them
        // are then saved in one batch.
        convoList.forEach(convo -> convo.set("activitystatus",
            "2"));
        updateConvo(convoList);
    }
}
