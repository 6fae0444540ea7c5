/* Stand-in for the platform's entity property interface (not the real one). */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    Object getValue(Object dataEntity);
}
