/* Stand-in for the platform's list model (not the real one): the entity a list page shows. */
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IListModel {
    MainEntityType getDataEntityType();
}
