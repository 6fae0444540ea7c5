/*
 * Builds publication batches from save operations on the two entry forms or on the batch bill, and
 * passes them to savePubHandle after the operation runs. The static map chooses the builder by
 * form entity id. The bill returns its own data entity, the single form copies its values onto the
 * whole batch that holds the given entry, and the multi form matches batch entries to form rows by
 * id. Unlike the appeal path, no permission check comes first. List operations do nothing, and the
 * class is marked deprecated.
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

@Deprecated
public class SaveFormPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    /**
     * Three form entity ids are registered, and the view's entity id must be one of them, since
     * the looked-up function is applied directly.
     */
    private static final Map<String, Function<IFormView, List<DynamicObject>>> HANDLE_MAP;

    static {
        Map<String, Function<IFormView, List<DynamicObject>>> handleMap = new ConcurrentHashMap<>(16);
        SaveFormPubApplication service = new SaveFormPubApplication();
        handleMap.put("soecadm_enterpub_single", service::singleSaveHandle);
        handleMap.put("soecadm_enterpub_multi", service::multiSaveHandle);
        handleMap.put("soecadm_pubbat", service::billSaveHandle);
        HANDLE_MAP = Collections.unmodifiableMap(handleMap);
    }


    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        List<DynamicObject> pubBatList = HANDLE_MAP.get(view.getEntityId()).apply(view);
        pubBatHandleDomainService.savePubHandle(pubBatList, abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {

    }

    /**
     * 发布批单据保存
     */
    private List<DynamicObject> billSaveHandle(IFormView view) {
        // The bill's own model entity is the batch, so nothing is loaded or copied.
        return Collections.singletonList(view.getModel().getDataEntity(true));
    }

    /**
     * 登记管理批量录入
     */
    private List<DynamicObject> multiSaveHandle(IFormView view) {
        //获取form model，设置form值到实体
        DynamicObject multiEntity = view.getModel().getDataEntity(true);
        DynamicObjectCollection entryList = multiEntity.getDynamicObjectCollection("per_entity");
        // perentryid is a comma-separated string of entry ids, so "7,9" yields [7, 9]; a
        // non-numeric part makes Long.valueOf throw.
        String perEntryIdStr = (String) view.getFormShowParameter().getCustomParam("perentryid");
        //perEntryId集合
        List<Long> perEntryIdList = Arrays.stream(perEntryIdStr.split(",")).map(Long::valueOf).collect(Collectors.toList());
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatByPerEntryIdList(perEntryIdList);
        // Flattens the person entries of all loaded batches so that each one is matched against
        // the form rows; the batches are returned modified in memory for savePubHandle.
        pubBatList.stream()
                .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
                .forEach(pubPerEntry -> setPerValueHandle(pubPerEntry, entryList));
        return pubBatList;
    }


    /**
     * 赋值
     */
    private void setPerValueHandle(DynamicObject pubPerEntry, DynamicObjectCollection multiEntryList) {
        // Takes the first form row whose perentryid equals the batch entry's id. With rows for 7
        // and 9 and a batch entry with id 8, nothing matches, and entry 8 keeps its loaded values.
        DynamicObject perEntry = (DynamicObject) multiEntryList.stream().filter(multiEntry -> multiEntry.getLong("perentryid") == pubPerEntry.getLong("id")).findFirst().orElse(null);
        //批内未在表单中录入的人员不赋值
        if (perEntry == null) {
            return;
        }
        setPerValueHandle(pubPerEntry, perEntry);
    }

    /**
     * 登记单个录入
     */
    private List<DynamicObject> singleSaveHandle(IFormView view) {
        //获取form model，设置form值到实体
        DynamicObject singleEntity = view.getModel().getDataEntity(true);
        // The value is cast straight to Long, so the single form must pass one numeric id rather
        // than a string.
        Long pubPerEntryId = (Long) view.getFormShowParameter().getCustomParam("perentryid");
        DynamicObject pubBat = pubBatDomainService.selectPubBatByPerEntryId(pubPerEntryId);
        // The form's one set of values goes onto every person entry of the batch that holds this
        // id.
        pubBat.getDynamicObjectCollection("per_entity").forEach(pubPerEntry -> setPerValueHandle(pubPerEntry, singleEntity));
        return Collections.singletonList(pubBat);
    }

    /**
     * 赋值
     */
    private void setPerValueHandle(DynamicObject perEntry, DynamicObject entity) {
        // These five fields match the appeal path's list, so the two lists need to change
        // together.
        perEntry.set("isrecfb", entity.get("isrecfb"));
        perEntry.set("isinitinvest", entity.get("isinitinvest"));
        perEntry.set("investsit", entity.get("investsit"));
        perEntry.set("notinvestrsn", entity.get("notinvestrsn"));
        perEntry.set("pubresult", entity.get("pubresult"));
    }
}
