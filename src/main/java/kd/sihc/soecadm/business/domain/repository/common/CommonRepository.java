/*
 * Generic create, read, update, delete and count helpers for any entity the caller names. Each
 * call builds its own helper for the requested entity and delegates to it, except count, which
 * passes the name to one shared static helper that starts with an empty entity name. A blank
 * entity name, and for some methods empty input, short-circuits to a no-op, null, zero or an
 * empty result without reaching the helper.
 */
package kd.sihc.soecadm.business.domain.repository.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class CommonRepository {
    /**
     * Used only by count, which passes the entity name directly; the other methods build their own
     * helper per call.
     */
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("");

    /**
     *
     * @param pks 删除的数据主键
     * @param entityName 实体名
     * 根据主键删除数据
     */
    public static void delete(Object[] pks,String entityName){
        // A blank entity name makes the delete a silent no-op rather than an error.
        if (StringUtils.isEmpty(entityName)) {
            return;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        hrBaseServiceHelper.delete(pks);
    }

    /**
     *
     * @param qFilters 过滤条件
     * @param entityName 实体
     * 根据过滤条件删除数据
     */
    public static void deleteByFilter(QFilter[] qFilters,String entityName){
        if (StringUtils.isEmpty(entityName)) {
            return;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        hrBaseServiceHelper.deleteByFilter(qFilters);
    }

    /**
     * 查询满足过滤条件的数量
     * @param qFilters 过滤条件
     * @param entityName 实体
     * @return 满足条件的数量
     */
    public static  int count(QFilter[] qFilters,String entityName){
        // Both a name and at least one filter are required, so with no filters the method answers
        // 0 instead of counting the whole entity. This path passes the name directly and leaves
        // the helper's entity name untouched.
        if(!StringUtils.isEmpty(entityName)&&!ArrayUtils.isEmpty(qFilters)){
            return hrBaseServiceHelper.count(entityName,qFilters);
        }
        return 0;
    }

    /**
     *
     * @param entityName 实体名
     * @return 动态实体
     */
    public static DynamicObject createDynamicObject(String entityName){
        if (StringUtils.isEmpty(entityName)){
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        // Returns null for a blank name; otherwise returns the empty object the helper generates
        // for that entity, which is not stored until one of the insert methods is called.
        DynamicObject ret = hrBaseServiceHelper.generateEmptyDynamicObject();
        return ret;
    }

    /**
     * 插入数据
     * @param object 待插入数据
     * @param entityName 实体名
     * @return 保存结果
     */
    public static Object insert(DynamicObject object,String entityName){
        if (StringUtils.isEmpty(entityName)){
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        Object ret = hrBaseServiceHelper.saveOne(object);
        return ret;
    }

    public static Object insert(DynamicObject[] object,String entityName){
        if (StringUtils.isEmpty(entityName)){
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        Object ret = hrBaseServiceHelper.save(object);
        return ret;
    }
    /**
     * 条件查询
     * @param qFilters 查询条件
     * @param entityName 实体
     * @return 符合条件的动态实体列表，多个
     */
    public static List<DynamicObject> selectByFilter(QFilter[] qFilters,String entityName){
        // Empty filters return an empty list rather than loading every row.
        if(StringUtils.isEmpty(entityName)||ArrayUtils.isEmpty(qFilters)){
            return Collections.emptyList();
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dynamicObjects =  hrBaseServiceHelper.loadDynamicObjectArray(qFilters);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        // addAll reports true when the list changed, which always holds here because the array is
        // non-empty, so the filled list is returned.
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    /**
     * 根据主键获取动态实体，单条
     * @param id 主键
     * @param entityName 实体
     * @return 动态实体
     */
    public static DynamicObject selectById(Long id,String entityName){
        // A null id or a blank name returns null without querying.
        if (Objects.isNull(id)||StringUtils.isEmpty(entityName)){
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(id);
        return dynamicObject;
    }

    /**
     * 根据主键列表查询动态实体，多个
     * @param idList 主键列表
     * @param entityName 实体
     * @return 动态实体
     */
    public static List<DynamicObject> selectByIdList(List<Long> idList,String entityName){
        if (CollectionUtils.isEmpty(idList)||StringUtils.isEmpty(entityName)){
            return Collections.emptyList();
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(dataEntityType);
        // Evicts these keys from the entity's cache before the load below, so the rows are read
        // again rather than taken from cached copies.
        dataEntityCacheManager.removeByPrimaryKey(idList.toArray(new Object[0]));
        // The Long array is passed as the varargs array itself, one primary key per element.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray((Object[]) idList.toArray(new Long[0]));
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    public static Object[] update(DynamicObject[] objects,String entityName){
        if (ArrayUtils.isEmpty(objects)||StringUtils.isEmpty(entityName)){
            // Returns an empty array rather than null, so callers can iterate the result without a
            // null check.
            return ArrayUtils.EMPTY_OBJECT_ARRAY;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.update(objects);
    }

    public static  Object update(DynamicObject object,String entityName){
        if (Objects.isNull(object)||StringUtils.isEmpty(entityName)){
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] objects = {object};
        // Wraps the single object in a one-element array and returns the first entry of the batch
        // update's result.
        return hrBaseServiceHelper.update(objects)[0];
    }

    public static DynamicObject selectByFilter(String queryColumn,QFilter qFilter,String entityName){
        // Uses the entity name as given and returns the single object the helper finds for the
        // filter, loading only the columns listed in queryColumn.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.queryOne(queryColumn, qFilter);
    }
}
