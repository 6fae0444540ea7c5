/* Stand-in for the platform's event-service plug-in interface (not the real one): a subscriber that
 * handles one business event and answers with a result object. */
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent event);
}
