/* Stand-in for the platform's PropertyChangedArgs (not the real one): the field that changed and its change
 * set (one entry per changed row). */
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final String propertyName;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String propertyName, ChangeData... changeSet) {
        this.propertyName = propertyName;
        this.changeSet = changeSet == null ? new ChangeData[0] : changeSet;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
