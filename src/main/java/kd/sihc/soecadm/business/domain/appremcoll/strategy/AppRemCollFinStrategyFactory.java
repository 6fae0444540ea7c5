/*
 * Builds one fixed, read-only pool of finish strategies when the class loads. The pool holds every
 * subtype of AppRemCollFinishStrategy found by scanning this package, each as the singleton held
 * by TypesContainer, plus every activated extension of that interface. getStrategy asks each
 * pooled strategy whether it matches a MappingStrategyBO and returns the matching one with the
 * highest priority.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.extension.ExtensionFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;

import org.reflections.Reflections;

/**
 * @description： AppRemCollFinishStrategy策略工厂
 */
public class AppRemCollFinStrategyFactory {
    /**
     * Written once in the static block and then wrapped as unmodifiable, so every lookup reads the
     * same shared pool without locking.
     */
    private static final Set<AppRemCollFinishStrategy> STRATEGIES;

    static {
        Set<AppRemCollFinishStrategy> set = new NullableConcurrentHashSet<>(16);

        // Reflections scans by package-name prefix, so the impl subpackage, where the shown
        // strategies live, is included.
        Reflections reflections = new Reflections(AppRemCollFinStrategyFactory.class.getPackage().getName());
        Set<Class<? extends AppRemCollFinishStrategy>> subTypesOf = reflections
                .getSubTypesOf(AppRemCollFinishStrategy.class);
        for (Class<? extends AppRemCollFinishStrategy> aClass : subTypesOf) {
            // 注册本包中 AppRemCollFinishStrategy 的实现类
            set.add(TypesContainer.getOrRegisterSingletonInstance(aClass.getName()));
        }

        // 加载插件
        ExtensionFactory<AppRemCollFinishStrategy> factory = ExtensionFactory
                .getExtensionFacotry(AppRemCollFinishStrategy.class);
        // Extensions join the same pool as the built-in classes and compete with them only by
        // getPriority.
        set.addAll(factory.getActivateExtension());

        STRATEGIES = Collections.unmodifiableSet(set);
    }

    /**
     * 获取策略
     *
     * @param mappingStrategyBO 匹配策略bo
     * @return {@code AppRemCollFinishStrategy}
     */
    public static AppRemCollFinishStrategy getStrategy(MappingStrategyBO mappingStrategyBO) {
        // Example: if strategies with priorities 1 and 5 both match, the one with 5 is returned.
        // If none match, the result is null, so callers must check it.
        return STRATEGIES.stream().filter(strategy -> strategy.matchStrategy(mappingStrategyBO))
                .max(Comparator.comparing(AppRemCollFinishStrategy::getPriority)).orElse(null);
    }
}
