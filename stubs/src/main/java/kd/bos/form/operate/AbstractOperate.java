/* Stand-in for the platform's operation base (not the real one): an operation by key and name (see
 * FormOperate); it is the source of the operation events. */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class AbstractOperate extends FormOperate {
    public AbstractOperate() {
    }

    public AbstractOperate(String operateKey, LocaleString operateName) {
        super(operateKey, operateName);
    }
}
