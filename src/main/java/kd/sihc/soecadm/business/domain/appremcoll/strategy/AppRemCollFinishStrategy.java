/*
 * A way of finishing a group of handling summaries. AppRemCollFinStrategyFactory offers every
 * strategy the group's MappingStrategyBO and, among those that match, uses the one with the
 * highest priority; finishAppRemColl then writes the affair bills of the group and returns them.
 * Implementations are created as singletons by class name, so they need a public no-arg
 * constructor; extensions can outrank the built-in ones by overriding getPriority.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;

/**
 * @description： 办理汇总办结策略
 */
public interface AppRemCollFinishStrategy {

    /**
     * 是否匹配策略
     *
     * @param mappingStrategyBO 匹配策略bo
     * @return 匹配返回true
     */
    boolean matchStrategy(MappingStrategyBO mappingStrategyBO);

    /**
     * 办结办理汇总
     *
     * @param appRemCollFinishBOList 办理汇总bo
     * @return 生成或更新的任免事务
     */
    List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList);

    /**
     * 优先级，数值大的优先
     *
     * @return 优先级
     */
    default Integer getPriority() {
        return 0;
    }
}
