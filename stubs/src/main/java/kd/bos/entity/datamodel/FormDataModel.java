/* Stand-in (not part of the platform): the concrete in-memory data model of a page; see
 * AbstractFormDataModel. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class FormDataModel extends AbstractFormDataModel {
    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
