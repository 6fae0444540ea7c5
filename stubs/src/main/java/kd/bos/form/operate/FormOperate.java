/* Stand-in for the platform's form operation (not the real one): an operation of a page, by key and name. */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {
    private String operateKey;
    private LocaleString operateName;

    public FormOperate() {
    }

    public FormOperate(String operateKey, LocaleString operateName) {
        this.operateKey = operateKey;
        this.operateName = operateName;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public LocaleString getOperateName() {
        return operateName == null ? new LocaleString(operateKey) : operateName;
    }

    public void setOperateName(LocaleString operateName) {
        this.operateName = operateName;
    }

    @Override
    public String toString() {
        return operateKey;
    }
}
