/*
 * Builds Word download parameters for a template from the main data object's leader and member
 * collections. Four fixed keys are recognised. One yields the leaders' names joined into a single
 * string. The other three yield lists aligned with the member order from getIntvMembers, holding
 * names, main positions and phone numbers. Any other key is skipped, so the result can be shorter
 * than keySets. Positions come from SihcEmpPosOrgRelService and contacts from
 * IEmployeeWrapperService.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

public class InvRecordDownMapping extends StdTplDoVarMapping {

    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        for (String key : keySets) {
            WordDownParam wordDownParam = new WordDownParam();
             if ("\u8c08\u8bdd\u5206\u7ec4\u60c5\u51b5.\u8003\u5bdf\u7ec4\u7ec4\u957f".equals(key)){
                // This key produces one joined string, tagged type "1".
                String intvLeaderVal = getIntvLeaderVal(mainData);
                wordDownParam.setValue(intvLeaderVal);
                wordDownParam.setType("1");
                wordDownParam.setKey(key);
                wordDownParams.add(wordDownParam);
            } else if ("\u8c08\u8bdd\u5206\u7ec4\u60c5\u51b5.\u8003\u5bdf\u7ec4\u6210\u5458".equals(key)) {
                List<DynamicObject> members = getIntvMembers(mainData);
                // Member names in getIntvMembers order, tagged type "3" like the other list-valued
                // keys.
                List<String> membersName = members.stream().map((dy) -> dy.getString("name")).collect(Collectors.toList());
                wordDownParam.setValue(membersName);
                wordDownParam.setType("3");
                wordDownParam.setKey(key);
                wordDownParams.add(wordDownParam);
            } else if ("\u8c08\u8bdd\u5206\u7ec4\u60c5\u51b5.\u73b0\u4efb\u804c\u52a1".equals(key)) {
                List<DynamicObject> members = getIntvMembers(mainData);
                List<Long> employeeIds = members.stream().map((dy) -> dy.getLong("id")).collect(Collectors.toList());
                 // Main positions for all member ids are fetched in one call and matched back to
                 // members by employee_id, not by their place in the result.
                 DynamicObject[] mainPosList = SihcEmpPosOrgRelService.getInstance().queryMainPosByPersons(employeeIds);
                 String[] mainPosNames = new String[members.size()];
                 // 按成员顺序填入各自的主任职
                 for (DynamicObject mainPos : mainPosList) {
                     String mainPosPosition = SihcEmpPosOrgRelService.getInstance().getMainPosPosition(mainPos);
                     long employeeId = mainPos.getLong("employee_id");
                     // indexOf puts each row in its member's slot. For members [101, 205] and rows
                     // for 205 then 101, slot 1 is filled first and then slot 0. A member with no
                     // row keeps a null slot.
                     int index = employeeIds.indexOf(employeeId);
                     mainPosNames[index] = mainPosPosition;
                 }
                 wordDownParam.setValue(Arrays.asList(mainPosNames));
                 wordDownParam.setType("3");
                 wordDownParam.setKey(key);
                 wordDownParams.add(wordDownParam);
            } else if ("\u8c08\u8bdd\u5206\u7ec4\u60c5\u51b5.\u8054\u7cfb\u65b9\u5f0f".equals(key)) {
                List<DynamicObject> members = getIntvMembers(mainData);
                 // Contacts are keyed by global person id, so the lookup below uses
                 // "globalperson.id" rather than the employee id.
                 Map<Long, DynamicObject> perContactInfoMap = getPerContactInfoMap(members);
                 List<String> contactList = Lists.newArrayListWithExpectedSize(members.size());
                 for (DynamicObject member : members) {
                     long globalPersonId = member.getLong("globalperson.id");
                     DynamicObject contactData = perContactInfoMap.get(globalPersonId);
                     if(HRObjectUtils.isEmpty(contactData)){
                         // An empty string keeps the phone list the same length and order as the
                         // member list when a member has no contact with a phone.
                         contactList.add("");
                         continue;
                     }
                     String phone = contactData.getString("phone");
                     contactList.add(phone);
                 }
                 wordDownParam.setValue(contactList);
                 wordDownParam.setType("3");
                 wordDownParam.setKey(key);
                 wordDownParams.add(wordDownParam);
            }
        }
        return wordDownParams;
    }

    /**
     * Looks up contacts for all members' global person ids in one call. Persons with an empty
     * contact list, or with no contact that has a phone, are left out of the returned map.
     */
    public Map<Long, DynamicObject> getPerContactInfoMap(List<DynamicObject> empList) {
        List<Long> globalPersonIds = empList.stream().map((emp) -> emp.getLong("globalperson.id")).collect(Collectors.toList());
        IEmployeeWrapperService employeeWrapperService = IEmployeeWrapperService.getInstance();
        Map<Long, List<DynamicObject>> empContactDict = employeeWrapperService.queryEmployeeContact(globalPersonIds, null);
        Map<Long, DynamicObject> returnData = Maps.newHashMapWithExpectedSize(globalPersonIds.size());
        for (Map.Entry<Long, List<DynamicObject>> resEntry : empContactDict.entrySet()) {
            long globalPersonId = resEntry.getKey();
            List<DynamicObject> contacts = resEntry.getValue();
            if (HRCollUtil.isEmpty(contacts)) {
                continue;
            }
            // 取第一条有电话的联系方式
            Optional<DynamicObject> hasPhone = contacts.stream().filter((item) -> HRStringUtils.isNotEmpty(item.getString("phone")))
                    .findFirst();
            hasPhone.ifPresent((contact) -> {
                DynamicObject object = returnData.put(globalPersonId, contact);
            });
        }
        return returnData;
    }

    @Override
    public List<WordDownParam> writeWordDownParamForPre(DynamicObject mainData, List<String> keySets, List<Object> entryPkIds, String entryFieldName) {
        return null;
    }

    /**
     * Reads the "invmember" rows and unwraps each row's "fbasedataid" employee, skipping empty
     * ones, so the list can be shorter than the collection. All three member keys rely on this
     * order and call this method again each time.
     */
    public List<DynamicObject> getIntvMembers(DynamicObject mainData) {
        DynamicObjectCollection members = mainData.getDynamicObjectCollection("invmember");
        List<DynamicObject> names = Lists.newArrayListWithExpectedSize(members.size());
         for (DynamicObject member : members) {
             DynamicObject employee = member.getDynamicObject("fbasedataid");
             if (HRObjectUtils.isEmpty(employee)) {
                 continue;
             }
             names.add(employee);
         }
         return names;
    }

    public String getIntvLeaderVal(DynamicObject mainData) {
        DynamicObjectCollection intvLeaders = mainData.getDynamicObjectCollection("invleader");
        StringBuilder result = new StringBuilder(16);
        // The separator is loaded as a localized resource and appended after every name.
        String comma = ResManager.loadKDString("，", "TalkGroupByPrintPlugin_0", "sihc-soecadm-formplugin", new Object[0]);
        for (DynamicObject leader : intvLeaders) {
            DynamicObject employee = leader.getDynamicObject("fbasedataid");
            if (HRObjectUtils.isEmpty(employee)) {
                continue;
            }
            result.append(employee.getString("name")).append(comma);
        }
        // 去掉末尾的分隔符
        if(result.length()>0){
            // Example: leaders A and B build "A，B，", and dropping the last character gives "A，B";
            // no leaders, or only empty ones, give "".
            return result.deleteCharAt(result.length()-1).toString();
        }
        return "";
    }
}
