/*
 * Base class for date-validation strategies that the execution service finds by package scanning.
 * Each subclass states whether it applies to a DateValidateDTO and how it validates it, and may
 * raise its priority above the default 0. Static application services and POST_MAP are shared by
 * all subclasses.
 */
package kd.sihc.soecadm.business.domain.validate.strategy;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.application.service.datevalidate.AppremDateApplicationService;
import kd.sihc.soecadm.business.application.service.datevalidate.DateValidateApplicationService;
import kd.sihc.soecadm.business.application.service.datevalidate.DispDateApplicationService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

/**
 * ValidateStrategyService
 *
 */
public abstract class ValidateStrategyService {

    protected static final Log LOG = LogFactory.getLog(ValidateStrategyService.class);

    /**
     * These services are static, so every strategy instance uses the same objects, created once
     * when the class loads.
     */
    protected static DateValidateApplicationService validateService = new DateValidateApplicationService();

    protected static DispDateApplicationService dispService = new DispDateApplicationService();

    protected static AppremDateApplicationService appRemService = new AppremDateApplicationService();

    /**
     * Maps a type code to the DTO getter for the matching id: "1" reads the position id and "2"
     * reads the job id.
     */
    protected static final Map<String, Function<DateValidateDTO, Long>> POST_MAP;

    static {
        final Map<String, Function<DateValidateDTO, Long>> postMap = new ConcurrentHashMap<>(16);
        postMap.put("1", DateValidateDTO::getPositionId);
        postMap.put("2", DateValidateDTO::getJobId);
        // Wrapping the map makes put and remove throw, so the two entries stay fixed after class
        // loading.
        POST_MAP = Collections.unmodifiableMap(postMap);
    }

    /**
     * matchStrategyHandle
     * @param dateValidateDTO
     * @return Boolean
     */
    public abstract Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO);

    /**
     * handleSolver
     * @param dateValidateDTO
     * @return ResponseDTO
     */
    public abstract ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO);

    /**
     * priorityHandle
     * @return Integer
     */
    public Integer priorityHandle() {
        // Default priority. When several strategies match, the execution service picks the highest
        // value, so subclasses return more to win.
        return 0;
    }
}
