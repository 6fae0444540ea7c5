/* Stand-in for the platform's permission filter helper (not the real one): turns a saved FilterCondition into
 * a QFilter. Each row with a field becomes QFilter(field, compare operator, value), the value kept as given;
 * the rows are joined from left to right, each by its own logic ("or", otherwise "and") onto the first
 * row's filter. A missing condition or one without rows gives null (no filter). The entity type is not
 * needed here: fields are used by name. */
package kd.bos.permission.cache.util;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;

public final class PermCommonUtil {
    private PermCommonUtil() {
    }

    public static QFilter getQFilterFromFilterCondition(MainEntityType entityType, FilterCondition condition) {
        if (condition == null || condition.getFilterRow() == null) {
            return null;
        }
        QFilter result = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            if (row == null || row.getFieldName() == null || row.getFieldName().trim().isEmpty()) {
                continue;
            }
            QFilter filter = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            if (result == null) {
                result = filter;
            } else if ("or".equalsIgnoreCase(row.getLogic() == null ? "" : row.getLogic().trim())) {
                result.or(filter);
            } else {
                result.and(filter);
            }
        }
        return result;
    }
}
