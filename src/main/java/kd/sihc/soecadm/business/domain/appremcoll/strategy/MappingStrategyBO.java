/*
 * Carries the five attributes that finish strategies test in matchStrategy: appoint/remove type,
 * person type, the main-post and ACR flags, and the position type id. Instances are compared by
 * value, so two BOs built from the same inputs are equal.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy;

import com.google.common.base.Objects;

import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * @description： 匹配策略所需BO
 */
public class MappingStrategyBO {

    private AppRemTypeEnum appRemTypeEnum;

    private AppRemPersonType appRemPersonType;

    /**
     * Stored as a Boolean but read through isMainPost as a primitive, so it must be set before any
     * strategy's matchStrategy runs.
     */
    private Boolean mainPost;

    /**
     * Like mainPost, this must be set before matching, because isAcrPersonnel unboxes it.
     */
    private Boolean acrPersonnel;

    /**
     * Strategies compare this id against AppRemAffairsConstants.POSTYPE_PARTTIME_ID. A null id
     * never equals that constant, so a null id counts as not part-time.
     */
    private Long posTypeId;


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MappingStrategyBO)) {
            return false;
        }
        MappingStrategyBO that = (MappingStrategyBO) o;
        // Both enums are compared by identity, which is exact for enum constants. posTypeId is
        // compared with Guava Objects.equal, so two null ids count as equal.
        return getAppRemTypeEnum() == that.getAppRemTypeEnum()
                && getAppRemPersonType() == that.getAppRemPersonType()
                && Objects.equal(isMainPost(), that.isMainPost())
                && Objects.equal(isAcrPersonnel(), that.isAcrPersonnel())
                && Objects.equal(getPosTypeId(), that.getPosTypeId());
    }

    @Override
    public int hashCode() {
        // Only four fields are hashed. BOs that differ only in posTypeId share a hash code yet are
        // not equal, which the equals/hashCode contract allows.
        return Objects.hashCode(getAppRemTypeEnum(), getAppRemPersonType(), isMainPost(), isAcrPersonnel());
    }

    @Override
    public String toString() {
        return "MappingStrategyBO{" +
                "appRemTypeEnum=" + appRemTypeEnum +
                ", appRemPersonType=" + appRemPersonType +
                ", mainPost=" + mainPost +
                ", acrPersonnel=" + acrPersonnel +
                '}';
    }

    public AppRemTypeEnum getAppRemTypeEnum() {
        return appRemTypeEnum;
    }

    public void setAppRemTypeEnum(AppRemTypeEnum appRemTypeEnum) {
        this.appRemTypeEnum = appRemTypeEnum;
    }

    public AppRemPersonType getAppRemPersonType() {
        return appRemPersonType;
    }

    public void setAppRemPersonType(AppRemPersonType appRemPersonType) {
        this.appRemPersonType = appRemPersonType;
    }

    /**
     * Unboxes mainPost, so calling this while the field is null throws NullPointerException.
     */
    public boolean isMainPost() {
        return mainPost;
    }

    public void setMainPost(Boolean mainPost) {
        this.mainPost = mainPost;
    }

    public boolean isAcrPersonnel() {
        return acrPersonnel;
    }

    public void setAcrPersonnel(Boolean acrPersonnel) {
        this.acrPersonnel = acrPersonnel;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    public void setPosTypeId(Long posTypeId) {
        this.posTypeId = posTypeId;
    }
}
