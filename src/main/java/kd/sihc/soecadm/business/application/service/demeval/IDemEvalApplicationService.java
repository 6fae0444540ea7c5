/*
 * Declares the application operations on DemEval records, most of them acting through an
 * IFormView. These cover completing, deleting, viewing, saving, adjusting the end date or results,
 * terminating, refreshing the list page, and reading incomplete evaluators or cached adjustment
 * data.
 */
package kd.sihc.soecadm.business.application.service.demeval;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public interface IDemEvalApplicationService {

    void compDemEval(List<DynamicObject> demEvalList, IFormView view);

    void delDemEval(List<DynamicObject> demEvalList);

    void viewDemEval(DynamicObject demEval, IFormView view);

    void saveDemEval(DynamicObject demEval, IFormView view);

    void adjEndDate(DynamicObject demEval, IFormView view);

    void adjEvalRlt(DynamicObject demEval, IFormView view);

    /**
     * Receives both the evaluation and adjusted-evaluation map lists together with their matching
     * entry collections.
     */
    void anonAdjEvalRlt(IFormView view, DynamicObject demEval, List<Map<String, Object>> evalList,
                        List<Map<String, Object>> adjustEvalList, DynamicObjectCollection evalEntries,
                        DynamicObjectCollection adjustEntries);

    List<DynamicObject> getDemEvalPerWithAdjustEval(List<Map<String, Object>> evalMapList, boolean withAdjust);

    void terDemEval(DynamicObject demEval, IFormView view);

    void listPageRefresh(IFormView view, IFormView listView);

    /**
     * Reports incomplete evaluators as a List<String> payload, while the anonymous variant below
     * declares a wildcard payload type.
     */
    ResponseDTO<List<String>> getIncompleteEvaluator(DynamicObject demEval, IFormView view);

    ResponseDTO<?> getAnonIncompleteEvaluator(DynamicObject demEval, IFormView view);

    void getAndSetEvalTaskResult(DynamicObject demEval);

    List<Map<String, Object>> getCacheAdjustEvalInfo(IFormView view, String cacheKey);

    IFormView showEvalTaskFormHandle(DynamicObject demEval, IFormView view);
}
