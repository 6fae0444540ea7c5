/*
 * Validates the input date of a same-person appointment that is not the main one. handleSolver
 * turns the post pattern into a (pattern, id) pair through POST_MAP. It then asks validateService
 * for the employee's matching position relations in the company and admin org. When the returned
 * flag is true, the input must fall strictly after the returned date; otherwise it may not precede
 * the employee's earliest relation start date.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import java.util.Date;
import java.util.Objects;

import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * 非主任职时校验
 * 1:存在已结束的任职记录时，申请时间>该记录的最新日期
 * 2:否则，申请时间>=最早任职开始日期
 */
public class SameNotMainAppStrategyService  extends ValidateStrategyService {

    /**
     * Only the main-appointment flag must be false; the full-time, appointment/removal and
     * target-in-post flags are not checked.
     */
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getSamePerAuth()
                && !dateValidateDTO.getMainApp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("SameMainAppStrategyService.handleSolver.dto -> {}", dateValidateDTO);
        // 判断职务设计还是岗位设计
       final String postPattern = dateValidateDTO.getPostPattern();
       // The handler chosen by the post pattern supplies the id, and the pattern and id are passed
       // on together.
       final Pair<String, Long> postPair = Pair.of(postPattern, POST_MAP.get(postPattern).apply(dateValidateDTO));
       LOG.info("SameMainAppStrategyService.handleSolver.postPair -> String: {} Long: {}", postPair.getLeft(), postPair.getRight());
        final Pair<Boolean, Date> pair = validateService.getAllSameListEmpposorgrels(dateValidateDTO.getEmployeeId(),
                dateValidateDTO.getCompanyId(), dateValidateDTO.getAdminOrgId(), postPair);
        // A null result is rejected with the null-date message instead of falling back to the
        // earliest-start check.
        if (Objects.isNull(pair)) {
            LOG.error("compare date is null, SameMainAppStrategyService.handleSolver.pair is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        } else {
            LOG.info("SameMainAppStrategyService.handleSolver.pair -> Boolean: {} Date: {}", pair.getLeft(), pair.getRight());
            if (pair.getLeft()) {
                return existsExpireHandle(dateValidateDTO, pair);
            }
            return notExistsExpireHandle(dateValidateDTO);
        }
    }

    /**
     * Reached when the returned flag is false. The bound is the earliest start date across all of
     * the employee's relations, and an input on that same day passes.
     */
    @NotNull
    private ResponseDTO<Long> notExistsExpireHandle(DateValidateDTO dateValidateDTO) {
        LOG.info("SameMainAppStrategyService.notExistsExpireHandle.pair is not exists");
        final Date startDate = validateService.getAllListEmpPosOrgRelStartDate(dateValidateDTO.getEmployeeId());
        if (startDate.after(dateValidateDTO.getInputDate())) {
            LOG.info("SameMainAppStrategyService.handleSolver.pair.earliest is after than inputDate");
            final String msg = ValidateErrorMsgUtils.getFullAppNotBeforeMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        LOG.info("SameMainAppStrategyService.handleSolver.pair.earliest is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE,dateValidateDTO.getEntityId());
    }

    /**
     * Uses a strict before, unlike the other checks in these strategies. With a latest date of day
     * 10, input day 11 passes but input day 10 fails, and the message shows the latest date.
     */
    @NotNull
    private ResponseDTO<Long> existsExpireHandle(DateValidateDTO dateValidateDTO, Pair<Boolean, Date> pair) {
        LOG.info("SameMainAppStrategyService.sameExpireHandle.pair is exists");
        if (pair.getRight().before(dateValidateDTO.getInputDate())) {
            LOG.info("SameMainAppStrategyService.handleSolver.pair.latestDate is before than inputDate");
            return new ResponseDTO<>(Boolean.TRUE,dateValidateDTO.getEntityId());
        } else {
            LOG.info("SameMainAppStrategyService.handleSolver.pair.latestDate is not before than inputDate");
            final String msg = ValidateErrorMsgUtils.getFullAppAfterMsg(I18nServiceHelper.dateFormat(pair.getRight()));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
    }
}
