/*
 * Form plugin that, after the "donothing" operation, walks the form's entryentity rows and calls
 * the dispatch batch service once per row. Each call passes the row's dataid together with the
 * header's number, title, organisation and effective date. Every row receives the same header
 * values, plus an empty map and two empty lists.
 */
package kd.sihc.soecadm.business.application.test;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soecadm.business.application.service.disp.DispBatchApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * <h1>发文申请单OA回调插件</h1>
 */
public final class OACallBackPlugin extends AbstractFormPlugin {

    /**
     * The service is obtained once, when the class loads, and is shared by all plugin instances.
     */
    private static final DispBatchApplicationService service = ServiceFactory.getService(DispBatchApplicationService.class);


    /**
     * <h2>操作执行后按分录回写发文单</h2>
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 获取自定义标识
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only this operation key triggers the write-back; any other operation does nothing beyond
        // the super call.
        if (operateKey.equals("donothing")) {
            // 获取当前单据信息
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
            for (DynamicObject entry : entryentity) {
                // dataid is read as a Long and sent as its string form, so a missing value becomes
                // the text "null".
                Long dataid = entry.getLong("dataid");
                // 更新发文单
                service.updateDispBatchByOAApi(String.valueOf(dataid), dataEntity.getString("dispbatchnumber"),
                        dataEntity.getString("dispbatchtitle"), dataEntity.getString("dispbatchorg"),
                        dataEntity.getDate("effectivedate"), Maps.newHashMap(), Lists.newArrayList(),
                        Lists.newArrayList());
            }
        }
    }
}
