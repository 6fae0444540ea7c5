/*
 * Chooses and runs one date-validation strategy for a DateValidateDTO. The first successful
 * construction scans the package of ValidateStrategyService for its subclasses, creates each one
 * through its no-argument constructor and adds them to a static list. Both entry points keep the
 * strategies whose matchStrategyHandle accepts the DTO and take the one with the highest
 * priorityHandle. They return that strategy's handleSolver result, or null when no strategy
 * matches.
 */
package kd.sihc.soecadm.business.domain.validate.exec.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.exec.IValidateExecutionService;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

import org.reflections.Reflections;
import org.reflections.scanners.Scanner;

public class ValidateExecutionServiceImpl implements IValidateExecutionService {

    private static final Log LOG = LogFactory.getLog(ValidateExecutionServiceImpl.class);

    /**
     * Static, so every instance of this service reads the same list, filled once.
     */
    private static final List<ValidateStrategyService> STRATEGY_LIST = new CopyOnWriteArrayList<>();

    public ValidateExecutionServiceImpl() {
        synchronized (ValidateExecutionServiceImpl.class) {
            if (!STRATEGY_LIST.isEmpty()) {
                return;
            }
            final Reflections reflections = new Reflections(ValidateStrategyService.class.getPackage().getName(), new Scanner[0]);
            // Scanning by package name also covers sub-packages such as the extend package that holds
            // the concrete strategies.
            final Set<Class<? extends ValidateStrategyService>> subTypesOf = reflections.getSubTypesOf(ValidateStrategyService.class);
            final List<ValidateStrategyService> strategies = new ArrayList<>(16);
            subTypesOf.forEach(subTypes -> {
                try {
                    strategies.add(subTypes.newInstance());
                } catch (InstantiationException | IllegalAccessException exc) {
                    // A subclass that cannot be instantiated makes construction fail with this wrapped
                    // exception.
                    throw new RuntimeException("ValidateExecutionServiceImpl.newInstance error", exc);
                }
            });
            STRATEGY_LIST.addAll(strategies);
        }
    }

    @Override
    public ResponseDTO<?> handleExecution(DateValidateDTO dateValidateDTO) {
        LOG.info("ValidateExecutionServiceImpl.handleExecution.dto -> {}", dateValidateDTO);
        // If two strategies match with priorities 0 and 5, the one with 5 runs. Among equal
        // priorities the pick follows the list order, which comes from the scanned set.
        return STRATEGY_LIST.stream().filter(strategy -> strategy.matchStrategyHandle(dateValidateDTO)).max(Comparator.comparing(ValidateStrategyService::priorityHandle)).map(strategy -> strategy.handleSolver(dateValidateDTO)).orElse(null);
    }

    @Override
    public ResponseDTO<?> secondFormHandleExecution(DateValidateDTO dateValidateDTO) {
        LOG.info("ValidateExecutionServiceImpl.secondFormHandleExecution.dto -> {}", dateValidateDTO);
        // Selects and runs a strategy exactly as handleExecution does, logging under a different
        // label.
        return STRATEGY_LIST.stream().filter(strategy -> strategy.matchStrategyHandle(dateValidateDTO)).max(Comparator.comparing(ValidateStrategyService::priorityHandle)).map(strategy -> strategy.handleSolver(dateValidateDTO)).orElse(null);
    }
}
