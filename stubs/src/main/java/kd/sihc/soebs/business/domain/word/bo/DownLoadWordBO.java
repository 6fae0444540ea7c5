/* Stand-in for the sibling module's Word download request (not the real one): template id, file name,
 * the record it is for (id and bill number, absent for a combined multi-person file), the placeholder
 * parameters and the business scenario. */
package kd.sihc.soebs.business.domain.word.bo;

import java.util.List;

import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

public class DownLoadWordBO {

    private final Long tplId;
    private final String fileName;
    private final Long dataId;
    private final String billNo;
    private final List<WordDownParam> params;
    private final boolean multiPerson;
    private BizScenarioEnum bizScenario;

    public DownLoadWordBO(Long tplId, String fileName, List<WordDownParam> params, boolean multiPerson) {
        this(tplId, fileName, null, null, params, multiPerson, null);
    }

    public DownLoadWordBO(Long tplId, String fileName, Long dataId, String billNo, List<WordDownParam> params) {
        this(tplId, fileName, dataId, billNo, params, false, null);
    }

    public DownLoadWordBO(Long tplId, String fileName, Long dataId, String billNo, List<WordDownParam> params,
        BizScenarioEnum bizScenario) {
        this(tplId, fileName, dataId, billNo, params, false, bizScenario);
    }

    private DownLoadWordBO(Long tplId, String fileName, Long dataId, String billNo, List<WordDownParam> params,
        boolean multiPerson, BizScenarioEnum bizScenario) {
        this.tplId = tplId;
        this.fileName = fileName;
        this.dataId = dataId;
        this.billNo = billNo;
        this.params = params;
        this.multiPerson = multiPerson;
        this.bizScenario = bizScenario;
    }

    public void setBizScenario(BizScenarioEnum bizScenario) {
        this.bizScenario = bizScenario;
    }

    public BizScenarioEnum getBizScenario() {
        return bizScenario;
    }

    public Long getTplId() {
        return tplId;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getDataId() {
        return dataId;
    }

    public String getBillNo() {
        return billNo;
    }

    public List<WordDownParam> getParams() {
        return params;
    }

    public boolean isMultiPerson() {
        return multiPerson;
    }
}
