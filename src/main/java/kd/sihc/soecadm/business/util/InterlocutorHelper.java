/*
 * Copies the interlocutors (谈话人) entered on a conversation input form onto a stored conversation
 * record. The rows of convopersonentry are rebuilt from the form's rows, keeping each row's person
 * category and internal interlocutor, and jconvoperson is set to the interlocutors' names joined
 * with "、", the text the appointment record prints after "谈话人：". When the form has no
 * interlocutor rows, its own jconvoperson text is taken as it is.
 */
package kd.sihc.soecadm.business.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

import org.apache.commons.lang3.StringUtils;

/**
 * 谈话人处理工具类
 */
public class InterlocutorHelper {

    private static final String CONVO_PERSON_ENTRY = "convopersonentry";

    private InterlocutorHelper() {
    }

    /**
     * 谈话人赋值
     *
     * @param convo    谈话单据
     * @param inpConvo 录入谈话表单数据
     */
    public static void setInterlocutorValue(DynamicObject convo, DynamicObject inpConvo) {
        if (!inpConvo.containsProperty(CONVO_PERSON_ENTRY)) {
            if (inpConvo.containsProperty("jconvoperson")) {
                convo.set("jconvoperson", inpConvo.getString("jconvoperson"));
            }
            return;
        }
        DynamicObjectCollection inpEntryList = inpConvo.getDynamicObjectCollection(CONVO_PERSON_ENTRY);
        DynamicObjectCollection entryList = convo.getDynamicObjectCollection(CONVO_PERSON_ENTRY);
        entryList.clear();
        List<String> nameList = new ArrayList<>(inpEntryList.size());
        for (DynamicObject inpEntry : inpEntryList) {
            DynamicObject entry = entryList.addNew();
            entry.set("percategory", inpEntry.get("percategory"));
            entry.set("inconvoperson", inpEntry.get("inconvoperson"));
            DynamicObject person = inpEntry.getDynamicObject("inconvoperson");
            if (Objects.nonNull(person) && StringUtils.isNotEmpty(person.getString("name"))) {
                nameList.add(person.getString("name"));
            }
        }
        if (inpEntryList.isEmpty() && inpConvo.containsProperty("jconvoperson")) {
            convo.set("jconvoperson", inpConvo.getString("jconvoperson"));
        } else {
            convo.set("jconvoperson", String.join("、", nameList));
        }
    }
}
