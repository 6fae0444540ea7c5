/*
 * Reads publication persons (soecadm_pubper) by id, with their appointment/removal person
 * (appremper) and post names, for building the publication content. The rows come back in
 * the order of the given ids; ids with no row are skipped.
 */
package kd.sihc.soecadm.business.queryservice.publication.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;

import org.apache.commons.collections4.CollectionUtils;

public class PubQueryService implements IPubQueryService {

    @Override
    public List<DynamicObject> getPubPerByIdList(List<Long> idList) {
        if (CollectionUtils.isEmpty(idList)) {
            return new ArrayList<>(0);
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_pubper");
        DynamicObject[] pubPers = hrBaseServiceHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", QCP.in, idList)});
        Map<Long, DynamicObject> pubPerMap = Arrays.stream(pubPers)
                .collect(Collectors.toMap(pubPer -> pubPer.getLong("id"), Function.identity(), (one, two) -> one));
        return idList.stream().distinct().map(pubPerMap::get).filter(Objects::nonNull).collect(Collectors.toList());
    }
}
