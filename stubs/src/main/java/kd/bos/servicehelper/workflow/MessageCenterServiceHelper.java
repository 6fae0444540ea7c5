/* Stand-in for the platform's message centre (not the real one): a message sent is only added to the host
 * log ("message.send": title, content, type, user ids, entity number, tag); nobody receives it. */
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.HostLog;

public final class MessageCenterServiceHelper {
    private MessageCenterServiceHelper() {
    }

    public static void sendMessage(MessageInfo messageInfo) {
        HostLog.add("message.send", text(messageInfo.getMessageTitle()), text(messageInfo.getMessageContent()),
                messageInfo.getType(), messageInfo.getUserIds(), messageInfo.getEntityNumber(), messageInfo.getTag());
    }

    private static String text(LocaleString value) {
        return value == null ? null : value.getLocaleValue();
    }
}
