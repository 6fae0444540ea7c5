/*
 * Copies appeal values from the publication entry forms onto publication batches and hands the
 * batches to complPubHandle after the form operation has run. The static map picks a builder by
 * form entity id. The single form copies its one set of values onto a loaded batch, and the multi
 * form matches each batch person entry to a form row by id. billAfterDoOperateSolver first calls a
 * permission operation, then runs the builder and passes its batches on. List operations do
 * nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;
import kd.sihc.soecadm.business.util.OperateUtils;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;

public class ComplFormPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    /**
     * Keys are form entity ids, and the view's entity id must be one of them, since the looked-up
     * function is applied with no null check.
     */
    private static final Map<String, Function<IFormView, List<DynamicObject>>> HANDLE_MAP;

    static {
        Map<String, Function<IFormView, List<DynamicObject>>> handleMap = new ConcurrentHashMap<>(16);
        // The handlers keep no instance state, so this one instance backs both method references
        // for every call.
        ComplFormPubApplication service = new ComplFormPubApplication();
        handleMap.put("soecadm_enterpub_single", service::singleComplHandle);
        handleMap.put("soecadm_enterpub_multi", service::multiComplHandle);
        HANDLE_MAP = Collections.unmodifiableMap(handleMap);

    }

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // Nothing is built or passed on unless the permission operation call returns true.
        if(!OperateUtils.invokeOperate(view,PubOperateEnum.PERM_ENTERPUBRS.getCode())){
            return;
        }
        List<DynamicObject> pubBatList = HANDLE_MAP.get(view.getEntityId()).apply(view);
        pubBatHandleDomainService.complPubHandle(pubBatList, abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {

    }


    /**
     * 批量录入申诉
     */
    private List<DynamicObject> multiComplHandle(IFormView view) {
        //获取form model，设置form值到实体
        DynamicObject multiEntity = view.getModel().getDataEntity(true);
        DynamicObjectCollection entryList = multiEntity.getDynamicObjectCollection("per_entity");
        // perentryid arrives here as a comma-separated string, so "101,102" becomes [101, 102]; an
        // empty or non-numeric part makes Long.valueOf throw.
        String perEntryIdStr = (String) view.getFormShowParameter().getCustomParam("perentryid");
        //perEntryId集合
        List<Long> perEntryIdList = Arrays.stream(perEntryIdStr.split(",")).map(Long::valueOf).collect(Collectors.toList());
        // A loaded batch may hold person entries that are not listed in the form, and the overload
        // below leaves those entries as they are.
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatByPerEntryIdList(perEntryIdList);
        pubBatList.forEach(pubBat ->
                pubBat.getDynamicObjectCollection("per_entity").forEach(pubPerEntry -> setPerValueHandle(pubPerEntry, entryList)));
        return pubBatList;
    }


    private void setPerValueHandle(DynamicObject pubPerEntry, DynamicObjectCollection multiEntryList) {
        // Takes the first form row whose perentryid equals the batch entry's id, so a batch entry
        // with id 101 gets its values from the row carrying perentryid 101.
        DynamicObject perEntry = (DynamicObject) multiEntryList.stream().filter(multiEntry -> multiEntry.getLong("perentryid") == pubPerEntry.getLong("id")).findFirst().orElse(null);
        //批内未在表单中录入的人员不赋值
        if (perEntry == null) {
            return;
        }
        setPerValueHandle(pubPerEntry, perEntry);
    }

    /**
     * 单个录入申诉
     */
    private List<DynamicObject> singleComplHandle(IFormView view) {
        //获取form model，设置form值到实体
        DynamicObject singleEntity = view.getModel().getDataEntity(true);
        //发布批
        Long pubPerEntryId = (Long) view.getFormShowParameter().getCustomParam("perentryid");
        // The custom param must be a Long here, unlike the comma-separated string that the multi
        // form passes.
        DynamicObject pubBat = pubBatDomainService.selectPubBatByPerEntryId(pubPerEntryId);
        // Every person entry in the batch receives the single form's values, not only the entry
        // whose id was passed.
        pubBat.getDynamicObjectCollection("per_entity").forEach(pubPerEntry -> setPerValueHandle(pubPerEntry, singleEntity));
        return Collections.singletonList(pubBat);
    }

    private void setPerValueHandle(DynamicObject perEntry, DynamicObject entity) {
        // The same five fields are copied in both paths, so a field added to the forms must also
        // be added here to reach the batch.
        perEntry.set("isrecfb", entity.get("isrecfb"));
        perEntry.set("isinitinvest", entity.get("isinitinvest"));
        perEntry.set("investsit", entity.get("investsit"));
        perEntry.set("notinvestrsn", entity.get("notinvestrsn"));
        perEntry.set("pubresult", entity.get("pubresult"));
    }
}
