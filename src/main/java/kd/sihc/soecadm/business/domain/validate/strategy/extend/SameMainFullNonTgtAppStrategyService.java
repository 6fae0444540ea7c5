/*
 * Validates the input date of a same-person, main, full-time appointment that has an
 * appointment/removal record but whose target is not in post, and the form that triggered the
 * check picks the date rule. handleSolver loads the person's adverse appointment/removal triple
 * once and hands it, with the DTO, to the handler registered for the form id. The logs label the
 * triple as status, valid status and affairs type. The handlers branch on those codes and either
 * pass, reject outright, or compare the input date with an effective date from appRemService or
 * dispService. Every response carries the DTO's entity id.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.NotNull;

public class SameMainFullNonTgtAppStrategyService extends ValidateStrategyService {

    /**
     * Maps a form id to its handler. Each handler takes the DTO and the triple and returns the
     * final response, so supporting another form means adding an entry here.
     */
    private static final Map<String, BiFunction<DateValidateDTO, Triple<String, String, String>, ResponseDTO<?>>>  HANDLE_MAP;

    static {
        final Map<String, BiFunction<DateValidateDTO, Triple<String, String, String>, ResponseDTO<?>>> handleMap = new ConcurrentHashMap<>(16);
        // The method references below are bound to this one instance, built during class
        // initialisation, not to the instance on which handleSolver is later called.
        final SameMainFullNonTgtAppStrategyService service = new SameMainFullNonTgtAppStrategyService();
        handleMap.put("soecadm_completedisp", service::dispHandle);
        handleMap.put("soecadm_appremcoll", service::collHandle);
        // The map is filled locally and then published read-only, so the table cannot change after
        // class initialisation.
        HANDLE_MAP = Collections.unmodifiableMap(handleMap);
    }

    /**
     * Matches only appointments where every flag holds except getTgtInp, which must be false. The
     * same flags with getTgtInp true are matched by SameMainFullTgtAppStrategyService.
     */
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && dateValidateDTO.getAppRem()
                && !dateValidateDTO.getTgtInp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("SameMainFullNonTgtAppStrategyService.handleSolver.dto -> {}", dateValidateDTO);
        final Triple<String, String, String> appRemTriple = appRemService.getAdverseAppRemStatusAndAffairsType(dateValidateDTO.getAppRemPerId());
        LOG.info("SameMainFullNonTgtAppStrategyService.handleSolver.appRemTriple ->paramLeft: {},paramMiddle:{},paramRight:{}", appRemTriple.getLeft(), appRemTriple.getMiddle(), appRemTriple.getRight());
        // The form id selects the handler: soecadm_completedisp goes to dispHandle and
        // soecadm_appremcoll goes to collHandle.
        final BiFunction<DateValidateDTO, Triple<String, String, String>, ResponseDTO<?>> handler = HANDLE_MAP.get(dateValidateDTO.getFormId());
        if (Objects.isNull(handler)) {
            LOG.info("SameMainFullNonTgtAppStrategyService.handleSolver.formId has no handler");
            return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
        }
        return handler.apply(dateValidateDTO,appRemTriple);
    }

    /**
     * On this form a status other than "C" is always rejected. With "C", an empty valid status is
     * rejected, "0" or "1" leads to the removal-date check, and any other value passes. For
     * example, status "C" with valid status "1" and a removal effective on day 12 rejects an input
     * date of day 10.
     */
    private ResponseDTO<?> collHandle(DateValidateDTO dateValidateDTO, Triple<String, String, String> appRemTriple) {
        LOG.info("SameMainFullNonTgtAppStrategyService.collHandle begin");
        if ("C".equals(appRemTriple.getLeft())) {
            LOG.info("SameMainFullNonTgtAppStrategyService.collHandle.appRemStatus is C");
            if (HRStringUtils.isEmpty(appRemTriple.getMiddle())) {
                LOG.info("SameMainFullNonTgtAppStrategyService.collHandle.appRemValidStatus is empty");
                return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getMainRemCollMsg(), dateValidateDTO.getEntityId());
            } else if ("0".equals(appRemTriple.getMiddle()) || "1".equals(appRemTriple.getMiddle())) {
                LOG.info("SameMainFullNonTgtAppStrategyService.collHandle.appRemValidStatus is zero or one");
                return remComplValidateHandle(dateValidateDTO);
            } else {
                return new ResponseDTO<>(Boolean.TRUE,dateValidateDTO.getEntityId());
            }
        } else {
            LOG.info("SameMainFullNonTgtAppStrategyService.collHandle.appRemStatus is not C");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getRemMsg(), dateValidateDTO.getEntityId());
        }
    }

    /**
     * Unlike collHandle, this path never rejects a status other than "C"; the decision is left
     * entirely to getResponseDTO.
     */
    private ResponseDTO<?> dispHandle(DateValidateDTO dateValidateDTO,Triple<String, String, String> appRemTriple){
        LOG.info("SameMainFullNonTgtAppStrategyService.dispHandle begin");
        // 主任职免职状态，仅用于日志
        final Pair<String, String> statusPair = dispService.getDispPrimaryRemoval(dateValidateDTO.getAppRemPerId());
        LOG.info("SameMainFullNonTgtAppStrategyService.dispHandle.statusPair ->left: {},right: {}", statusPair.getLeft(), statusPair.getRight());
        return getResponseDTO(dateValidateDTO,appRemTriple);
    }

    /**
     * Only status "C" goes on to the affairs-type rules; every other status passes with no date
     * check.
     */
    @NotNull
    private ResponseDTO<?> getResponseDTO(DateValidateDTO dateValidateDTO, Triple<String, String, String> appRemTriple) {
        LOG.info("SameMainFullNonTgtAppStrategyService.handleSolver.dispStatus is one");
        if ("C".equals(appRemTriple.getLeft())) {
            LOG.info("SameMainFullNonTgtAppStrategyService.dispHandle.appRemStatus is C");
            return affairsTypeHandle(dateValidateDTO, appRemTriple);
        } else {
            LOG.info("SameMainFullNonTgtAppStrategyService.dispHandle.appRemStatus is not C");
            return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
        }
    }

    /**
     * Affairs type "0" always compares against the disposal effective date, whatever the valid
     * status. For other types, an empty valid status takes the same disposal-date check, "0" or
     * "1" takes the adverse removal-date check, and any other value passes.
     */
    @NotNull
    private ResponseDTO<?> affairsTypeHandle(DateValidateDTO dateValidateDTO, Triple<String, String, String> appRemTriple) {
        if ("0".equals(appRemTriple.getRight())) {
            LOG.info("SameMainFullNonTgtAppStrategyService.affairsTypeHandle.affairstype is zero");
            return appRemValidStatusEmptyHandle(dateValidateDTO);
        } else {
            LOG.info("SameMainFullNonTgtAppStrategyService.affairsTypeHandle.affairstype is not zero");
            if (HRStringUtils.isEmpty(appRemTriple.getMiddle())) {
                LOG.info("SameMainFullNonTgtAppStrategyService.affairsTypeHandle.appRemValidStatus is empty");
                return appRemValidStatusEmptyHandle(dateValidateDTO);
            } else if ("0".equals(appRemTriple.getMiddle())
                    || "1".equals(appRemTriple.getMiddle())) {
                LOG.info("SameMainFullNonTgtAppStrategyService.affairsTypeHandle.appRemValidStatus is zero or one");
                return remComplValidateHandle(dateValidateDTO);
            } else {
                return new ResponseDTO<>(Boolean.TRUE,dateValidateDTO.getEntityId());
            }
        }
    }

    /**
     * Date.after is strict, so a removal effective on the input date itself passes and only a
     * later one fails. A removal on day 12 passes with input day 12 but fails with input day 11. A
     * missing removal date is rejected with the null-date message rather than passed.
     */
    @NotNull
    private ResponseDTO<?> remComplValidateHandle(DateValidateDTO dateValidateDTO) {
        LOG.info("SameMainFullNonTgtAppStrategyService.remComplValidateHandle begin");
        final Date remDate = appRemService.getAdverseAppremEffectDate(dateValidateDTO.getAppRemPerId());
        LOG.info("SameMainFullNonTgtAppStrategyService.remComplValidateHandle.remDate -> {}", remDate);
        if (Objects.isNull(remDate)) {
            LOG.error("compare date is null, SameMainFullNonTgtAppStrategyService.remComplValidateHandle.remDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        } else if (remDate.after(dateValidateDTO.getInputDate())) {
            LOG.info("SameMainFullNonTgtAppStrategyService.remComplValidateHandle.remDate is after than inputDate");
            final String msg = ValidateErrorMsgUtils.getAppBeforeRemMsg(I18nServiceHelper.dateFormat(remDate));
            return new ResponseDTO<>(Boolean.FALSE, msg,  dateValidateDTO.getEntityId());
        } else {
            LOG.info("SameMainFullNonTgtAppStrategyService.remComplValidateHandle.remDate is not after than inputDate");
            return new ResponseDTO<>(Boolean.TRUE,dateValidateDTO.getEntityId());
        }
    }

    /**
     * Looks the date up by the appointment/removal register id, not by the person id that
     * remComplValidateHandle uses. It rejects with the main-appointment message when that date
     * falls after the input date; equal dates pass.
     */
    @NotNull
    private ResponseDTO<?> appRemValidStatusEmptyHandle(DateValidateDTO dateValidateDTO) {
        LOG.info("SameMainFullNonTgtAppStrategyService.appRemValidStatusEmptyHandle begin");
        final Date remDate = dispService.getEffectDateByAppRemRegId(dateValidateDTO.getAppRemRegId());
        if (remDate.after(dateValidateDTO.getInputDate())) {
            LOG.info("SameMainFullNonTgtAppStrategyService.appRemValidStatusEmptyHandle.remDate is after than inputDate");
            final  String msg = ValidateErrorMsgUtils.getMainAppMsg(I18nServiceHelper.dateFormat(remDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        LOG.info("SameMainFullNonTgtAppStrategyService.appRemValidStatusEmptyHandle.remDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }
}
