/*
 * Copies extension field values from one data object to another, taking the names of the fields to
 * copy from the propkey of each property record in a list the caller supplies. toList turns an
 * array of such records into a mutable list for that purpose.
 */
package kd.sihc.soecadm.business.domain.hdtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 扩展字段赋值服务
 */
public class ExtFieldsAssignService {

    private static final HRBaseServiceHelper HRBMPROP_SERVICEHELPER = new HRBaseServiceHelper("hrbm_prop");
    private static final String SELECT_FIELD = "id,name,number,fieldtype,must,bizrule,fieldconfig,proptype,propkey,coreprop,cusstatus," +
            "index,modifier,isv,description,proplabelmul,deleted,bizrule,table,multilang,tablefield,unique,metadata,logicentity,primary,extend";

    public List<DynamicObject> getPropByEntityIdAndIsv(Long logicEntityId) {
        return Collections.emptyList();
    }

    /**
     * @Description 传入注册提起库扩展内容数据及待赋值对象
     */
    public void assignExtFieldWithDynamicObjects(DynamicObject fromDynamicObject, DynamicObject toDynamicObject, List<DynamicObject> hrbmPropDynList) {
        // Returns without any change when the property list is empty or either object is null.
        if (CollectionUtils.isEmpty(hrbmPropDynList) || Objects.isNull(fromDynamicObject) || Objects.isNull(toDynamicObject))
            return;
        hrbmPropDynList.forEach(hrbmProp -> {
            String propKey = hrbmProp.getString("propkey");
            // A key is copied only when both objects declare it, so a field missing on either side
            // is skipped and the rest of the list is still processed.
            if (fromDynamicObject.containsProperty(propKey) && toDynamicObject.containsProperty(propKey))
                toDynamicObject.set(propKey,fromDynamicObject.get(propKey));
        });
    }

    public <E>List<E> toList(E[] array){
        // Builds a new ArrayList holding the same element references, so the caller can add or
        // remove items without touching the array; a null array makes Arrays.stream throw
        // NullPointerException.
        List<E> transferList = new ArrayList<>();
        Arrays.stream(array).forEach(arr -> transferList.add(arr));
        return transferList;
    }
}
