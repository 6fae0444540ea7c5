/*
 * Last link of the supply chain. It supplies nothing and ends the chain, so a BO for which no
 * earlier link found the counterpart keeps null appointment or removal info.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.List;

import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;

/**
 * @desc 责任链末端，不补充任何信息 <br />
 */
public class NullSupply extends SupplyAppRemInfo {

    public NullSupply(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        super(appRemCollFinishBOList);
    }

    @Override
    public void supplyAppointInfo() {
        // 末端：无下一环
    }

    @Override
    public void supplyRemoveInfo() {
        // 末端：无下一环
    }
}
