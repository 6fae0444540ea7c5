/* Stand-in for the message centre's MessageInfo (not the real one): a message to send to users. */
package kd.bos.workflow.engine.msg.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Plain holder for a message's localized title and content, type, recipient user ids, entity
 * number and tag; userIds starts as an empty list.
 */
public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private LocaleString messageTitle;
    private LocaleString messageContent;
    private String type;
    private List<Long> userIds = new ArrayList<>();
    private String entityNumber;
    private String tag;

    public LocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(LocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public LocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(LocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
