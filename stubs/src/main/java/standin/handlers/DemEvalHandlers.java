/* Stand-in for the sibling module's evaluation message-template service (not the real one):
 * sihc/soebs/IEvalMsgTempService/getMsgSceneFields(QFilter) answers the variable definitions of message use
 * scenes. They are rows of the store's entity "soebs_evalmsgscenefield" (chosen here): usescene (the use
 * scene, an object with id), fieldname and name. The answer is the array of rows that pass the caller's
 * filter (for example usescene in [ids]); with no rows it is an empty array. */
package standin.handlers;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Remote;
import standin.Store;

public class DemEvalHandlers implements Remote.Handlers {

    static final String SCENE_FIELD = "soebs_evalmsgscenefield";

    @Override
    public void register() {
        Remote.register("soebs", "IEvalMsgTempService", "getMsgSceneFields", args -> sceneFields(args));
    }

    static DynamicObject[] sceneFields(Object[] args) {
        QFilter[] filters = args.length > 0 && args[0] instanceof QFilter ? new QFilter[] {(QFilter) args[0]}
                : args.length > 0 && args[0] instanceof QFilter[] ? (QFilter[]) args[0] : new QFilter[0];
        return Store.query(SCENE_FIELD, filters, null);
    }
}
