/* Stand-in for the outside evaluation application (not the real one): soeem/EvalTaskMService, the service
 * that BesEvalService calls. It keeps evaluation tasks in the store's entity "soeem_evaltask" (chosen
 * here), one object per task:
 * - header: id, number, name, org, adminorg, evalscen, evaltemp, startdate, planenddate, responsemode,
 *   allow, processmode, specificevaluator, evaltaskcreator, msgtemplateid, evalmode ("1" real-name,
 *   "2" anonymous), anonmode, evaluatornummax, taskstatus ("A" created, "B" running, "C" completed,
 *   "D" terminated), terminationexplain, createtime;
 * - contententryentity: one row per evaluation content (evalcontentid, the caller's content id);
 * - evalobjentry: evaluated objects (objtype "1" employee relation / "2" outside person, objid, name,
 *   pernumber = the employee's empnumber read from hrpi_empposorgrel/hrpi_employee, telephone, company);
 * - evaluatorentry: evaluators (evaluatortype "1" employee / "2" outside person, evaluatorid, name,
 *   phone, email, company, department, position, job);
 * - relationentry: who evaluates whom (objtype, objid, evaluatortype, evaluatorid) and the answer the
 *   evaluator gave in the evaluation application: evalstatus ("0" pending, "1" completed, "2"
 *   waived), score, optname, optseq. Answers are given outside our code, so a scenario seeds them;
 * - accountentry: anonymous accounts (account, password, generatetime).
 * Results are computed from the relation rows per evaluated object: totalevalnum (relations),
 * completeevalnum, waiverevalnum, totalscore (sum of the completed scores), indicatorevaltype ("10" when
 * options were chosen, otherwise "20") and totaleval (one row per option: votes and ratio of completed).
 * The anonymous configuration is the first row of "soeem_anonconfig"; messages and generated accounts
 * are written to the host log. A task id that is not stored is reported as an error. */
package standin.handlers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import standin.HostLog;
import standin.Remote;
import standin.Store;

public class EvalHandlers implements Remote.Handlers {

    static final String APP = "soeem";
    static final String SERVICE = "EvalTaskMService";
    static final String TASK = "soeem_evaltask";
    static final String ANON_CONFIG = "soeem_anonconfig";

    static final String CREATED = "A";
    static final String RUNNING = "B";
    static final String COMPLETED = "C";
    static final String TERMINATED = "D";

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register() {
        Remote.register(APP, SERVICE, "initRealEvalTask", args -> initTask(map(args[0]), "1"));
        Remote.register(APP, SERVICE, "initAnonEvalTask", args -> initTask(map(args[0]), "2"));
        Remote.register(APP, SERVICE, "startEvalTask", args -> startTasks(ids(args[0])));
        Remote.register(APP, SERVICE, "complEvalTask", args -> changeTasks(ids(args[0]), COMPLETED, null));
        Remote.register(APP, SERVICE, "delEvalTask", args -> deleteTasks(ids(args[0])));
        Remote.register(APP, SERVICE, "adjTaskEndDate", args -> adjustEndDates(map(args[0])));
        Remote.register(APP, SERVICE, "terminateEvalTask", args -> terminateTasks(map(args[0])));
        Remote.register(APP, SERVICE, "adjEvalRelation", args -> adjustRelations(list(args[0])));
        Remote.register(APP, SERVICE, "delEvalRelVerify", args -> verifyDelete(list(args[0])));
        Remote.register(APP, SERVICE, "getAnonConfig", args -> anonConfig());
        Remote.register(APP, SERVICE, "generateAnonAccount", args -> generateAccounts(map(args[0])));
        Remote.register(APP, SERVICE, "getIncompleteEvaluator", args -> incompleteEvaluators(ids(args[0])));
        Remote.register(APP, SERVICE, "getEvalTaskResult", args -> taskResult(toLong(args[0])));
        Remote.register(APP, SERVICE, "sendMsg", args -> {
            sendMessages(ids(args[0]), args.length > 1 ? args[1] : null);
            return null;
        });
    }

    // ---------------------------------------------------------------- create

    static Map<String, Object> initTask(Map<?, ?> param, String evalMode) {
        List<Map<?, ?>> objects = listOfMaps(param.get("evalObjectList"));
        if (objects.isEmpty()) {
            return reply(false, "no evaluated object");
        }
        DynamicObject task = new DynamicObject(new DynamicObjectType(TASK));
        for (String key : new String[]{"number", "name", "org", "adminorg", "evalscen", "evaltemp", "startdate",
                "planenddate", "responsemode", "allow", "processmode", "specificevaluator", "evaltaskcreator",
                "msgtemplateid", "anonmode", "evaluatornummax"}) {
            task.set(key, param.get(key));
        }
        task.set("evalmode", evalMode);
        task.set("taskstatus", CREATED);
        task.set("createtime", new Date());
        DynamicObject content = task.getDynamicObjectCollection("contententryentity").addNew();
        content.set("evalcontentid", toLong(param.get("evalContentId")));
        DynamicObjectCollection objRows = task.getDynamicObjectCollection("evalobjentry");
        objects.forEach(o -> addObject(objRows, o));
        DynamicObjectCollection evaluatorRows = task.getDynamicObjectCollection("evaluatorentry");
        DynamicObjectCollection relationRows = task.getDynamicObjectCollection("relationentry");
        if ("1".equals(evalMode)) {
            listOfMaps(param.get("evaluatorList")).forEach(e -> addEvaluator(evaluatorRows, e));
            listOfMaps(param.get("evalRelationList")).forEach(r -> addRelations(relationRows, r));
        } else {
            for (Object employeeId : collection(param.get("evaluatorscope"))) {
                Map<String, Object> e = new HashMap<>();
                e.put("evaluatorType", "1");
                e.put("employeeId", employeeId);
                addEvaluator(evaluatorRows, e);
            }
            long outIndex = 0L;
            for (Map<?, ?> out : listOfMaps(param.get("evaluatorout"))) {
                Map<String, Object> e = new HashMap<>();
                out.forEach((k, v) -> e.put(String.valueOf(k), v));
                e.put("evaluatorType", "2");
                e.put("outEvaluatorId", ++outIndex);
                addEvaluator(evaluatorRows, e);
            }
            // 匿名测评：每个测评人评价每个被测评对象
            for (DynamicObject evaluator : evaluatorRows) {
                for (DynamicObject obj : objRows) {
                    DynamicObject rel = relationRows.addNew();
                    rel.set("objtype", obj.get("objtype"));
                    rel.set("objid", obj.get("objid"));
                    rel.set("evaluatortype", evaluator.get("evaluatortype"));
                    rel.set("evaluatorid", evaluator.get("evaluatorid"));
                    rel.set("evalstatus", "0");
                }
            }
            DynamicObjectCollection accounts = task.getDynamicObjectCollection("accountentry");
            for (Map<?, ?> account : listOfMaps(param.get("evalaccountanon"))) {
                DynamicObject row = accounts.addNew();
                row.set("account", account.get("accountanon"));
                row.set("password", account.get("passwordanon"));
                row.set("generatetime", account.get("generatetime"));
            }
        }
        Store.save(task);
        HostLog.add("evaluation task", "create", task.getPkValue(), task.getString("name"));
        return reply(true, Store.load(TASK, task.getPkValue()));
    }

    private static void addObject(DynamicObjectCollection rows, Map<?, ?> o) {
        DynamicObject row = rows.addNew();
        String type = String.valueOf(o.get("evalObjType"));
        row.set("objtype", type);
        if ("1".equals(type)) {
            long relId = toLong(o.get("empposorgrelId"));
            row.set("objid", relId);
            DynamicObject employee = employeeOfRelation(relId);
            row.set("name", employee == null ? null : employee.getString("name"));
            row.set("pernumber", employee == null ? null : employee.getString("empnumber"));
        } else {
            row.set("objid", toLong(o.get("outEvalObjId")));
            row.set("name", text(o.get("name")));
            row.set("telephone", o.get("phone"));
            row.set("company", text(o.get("company")));
        }
    }

    private static void addEvaluator(DynamicObjectCollection rows, Map<?, ?> e) {
        String type = String.valueOf(e.get("evaluatorType"));
        long id = "1".equals(type) ? toLong(e.get("employeeId")) : toLong(e.get("outEvaluatorId"));
        for (DynamicObject row : rows) {
            if (type.equals(row.getString("evaluatortype")) && row.getLong("evaluatorid") == id) {
                return;
            }
        }
        DynamicObject row = rows.addNew();
        row.set("evaluatortype", type);
        row.set("evaluatorid", id);
        if ("1".equals(type)) {
            DynamicObject employee = Store.load("hrpi_employee", id);
            row.set("name", employee == null ? "#" + id : employee.getString("name"));
        } else {
            row.set("name", text(e.get("name")));
            row.set("phone", e.get("phone"));
            row.set("email", e.get("email"));
            row.set("company", text(e.get("company")));
            row.set("department", text(e.get("department")));
            row.set("position", text(e.get("position")));
            row.set("job", text(e.get("job")));
        }
    }

    private static void addRelations(DynamicObjectCollection rows, Map<?, ?> r) {
        for (Map<?, ?> evaluator : listOfMaps(r.get("evaluatorList"))) {
            DynamicObject rel = rows.addNew();
            rel.set("objtype", String.valueOf(r.get("evalObjectType")));
            rel.set("objid", toLong(r.get("evalObjectId")));
            rel.set("evaluatortype", String.valueOf(evaluator.get("evaluatorType")));
            rel.set("evaluatorid", toLong(evaluator.get("evaluatorId")));
            rel.set("evalstatus", "0");
        }
    }

    private static DynamicObject employeeOfRelation(long relId) {
        DynamicObject rel = Store.load("hrpi_empposorgrel", relId);
        if (rel == null) {
            return null;
        }
        Object employee = rel.get("employee");
        long employeeId = rel.getLong("employee");
        DynamicObject stored = Store.load("hrpi_employee", employeeId);
        if (stored != null) {
            return stored;
        }
        return employee instanceof DynamicObject ? (DynamicObject) employee : null;
    }

    // ---------------------------------------------------------------- change

    static Map<String, Object> startTasks(List<Long> taskIds) {
        List<String> errors = new ArrayList<>();
        for (Long taskId : taskIds) {
            DynamicObject task = Store.load(TASK, taskId);
            if (task == null) {
                errors.add("evaluation task " + taskId + " does not exist");
            } else if (!CREATED.equals(task.getString("taskstatus"))) {
                errors.add("evaluation task " + task.getString("name") + " has already started");
            } else {
                task.set("taskstatus", RUNNING);
                Store.save(task);
                HostLog.add("evaluation task", "start", taskId);
            }
        }
        return errors.isEmpty() ? reply(true, errors) : reply(false, errors);
    }

    static Map<String, Object> changeTasks(List<Long> taskIds, String status, Map<Long, Object> explains) {
        List<OperateErrorInfo> errors = new ArrayList<>();
        for (Long taskId : taskIds) {
            DynamicObject task = Store.load(TASK, taskId);
            if (task == null) {
                errors.add(error(taskId, "evaluation task " + taskId + " does not exist"));
                continue;
            }
            String current = task.getString("taskstatus");
            if (COMPLETED.equals(current) || TERMINATED.equals(current)) {
                errors.add(error(taskId, "evaluation task " + task.getString("name") + " has already ended"));
                continue;
            }
            task.set("taskstatus", status);
            if (explains != null) {
                task.set("terminationexplain", explains.get(taskId));
            }
            Store.save(task);
            HostLog.add("evaluation task", COMPLETED.equals(status) ? "complete" : "terminate", taskId);
        }
        return errors.isEmpty() ? reply(true, errors) : reply(false, errors);
    }

    static Map<String, Object> terminateTasks(Map<?, ?> explainMap) {
        Map<Long, Object> explains = new LinkedHashMap<>();
        explainMap.forEach((k, v) -> explains.put(toLong(k), v));
        return changeTasks(new ArrayList<>(explains.keySet()), TERMINATED, explains);
    }

    static Map<String, Object> deleteTasks(List<Long> taskIds) {
        List<OperateErrorInfo> errors = new ArrayList<>();
        for (Long taskId : taskIds) {
            if (Store.deleteById(TASK, taskId)) {
                HostLog.add("evaluation task", "delete", taskId);
            } else {
                errors.add(error(taskId, "evaluation task " + taskId + " does not exist"));
            }
        }
        return errors.isEmpty() ? reply(true, errors) : reply(false, errors);
    }

    static Map<String, Object> adjustEndDates(Map<?, ?> endDates) {
        List<OperateErrorInfo> errors = new ArrayList<>();
        endDates.forEach((k, v) -> {
            long taskId = toLong(k);
            DynamicObject task = Store.load(TASK, taskId);
            if (task == null) {
                errors.add(error(taskId, "evaluation task " + taskId + " does not exist"));
            } else if (v == null) {
                errors.add(error(taskId, "the planned end date is empty"));
            } else if (task.getDate("startdate") != null && ((Date) v).before(task.getDate("startdate"))) {
                errors.add(error(taskId, "the planned end date is before the start date"));
            } else {
                task.set("planenddate", v);
                Store.save(task);
                HostLog.add("evaluation task", "adjust end date", taskId, v);
            }
        });
        return errors.isEmpty() ? reply(true, errors) : reply(false, errors);
    }

    static Map<Long, Map<String, Object>> adjustRelations(List<Map<?, ?>> params) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map<?, ?> param : params) {
            long contentId = toLong(param.get("evalContentId"));
            DynamicObject task = Store.load(TASK, toLong(param.get("evalTaskId")));
            if (task == null) {
                result.put(contentId, reply(false, "evaluation task " + param.get("evalTaskId") + " does not exist"));
                continue;
            }
            // 保留仍存在的评价关系上的评价结果
            Map<String, DynamicObject> oldRelations = new HashMap<>();
            for (DynamicObject rel : task.getDynamicObjectCollection("relationentry")) {
                oldRelations.put(relationKey(rel), rel);
            }
            DynamicObjectCollection objRows = task.getDynamicObjectCollection("evalobjentry");
            objRows.clear();
            listOfMaps(param.get("evalObjectList")).forEach(o -> addObject(objRows, o));
            DynamicObjectCollection evaluatorRows = task.getDynamicObjectCollection("evaluatorentry");
            evaluatorRows.clear();
            List<String> newEvaluators = new ArrayList<>();
            for (Map<?, ?> e : listOfMaps(param.get("evaluatorList"))) {
                addEvaluator(evaluatorRows, e);
                if ("1".equals(String.valueOf(e.get("evaluatorOpType")))) {
                    newEvaluators.add(evaluatorRows.get(evaluatorRows.size() - 1).getString("name"));
                }
            }
            DynamicObjectCollection relationRows = task.getDynamicObjectCollection("relationentry");
            relationRows.clear();
            listOfMaps(param.get("evalRelationList")).forEach(r -> addRelations(relationRows, r));
            for (DynamicObject rel : relationRows) {
                DynamicObject old = oldRelations.get(relationKey(rel));
                if (old != null) {
                    for (String key : new String[]{"evalstatus", "score", "optname", "optseq"}) {
                        rel.set(key, old.get(key));
                    }
                }
            }
            Store.save(task);
            HostLog.add("evaluation task", "adjust relations", task.getPkValue());
            if (Boolean.TRUE.equals(param.get("needSendMsg")) && !newEvaluators.isEmpty()) {
                HostLog.add("message", param.get("sendMsgAppNumber"), task.getPkValue(), newEvaluators);
            }
            result.put(contentId, reply(true, ""));
        }
        return result;
    }

    private static String relationKey(DynamicObject rel) {
        return rel.getString("objtype") + "/" + rel.getLong("objid") + "/" + rel.getString("evaluatortype") + "/"
                + rel.getLong("evaluatorid");
    }

    /**
     * deleteType "2" asks about an evaluated object, any other type about an evaluator; businessType "1"
     * is an employee and "2" an outside person. Deleting is refused (errorCode "101", message: the names
     * of those who already answered) when an answer exists, and errorCode "102" (message text) when the
     * task is missing or has ended.
     */
    static List<Map<String, Object>> verifyDelete(List<Map<?, ?>> params) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<?, ?> param : params) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("businessName", param.get("businessName"));
            answer.put("businessId", param.get("businessId"));
            DynamicObject task = Store.load(TASK, toLong(param.get("evalTaskId")));
            if (task == null || COMPLETED.equals(task.getString("taskstatus"))
                    || TERMINATED.equals(task.getString("taskstatus"))) {
                answer.put("success", false);
                answer.put("errorCode", "102");
                answer.put("message", param.get("businessName") + ": the evaluation task does not exist or has ended");
                result.add(answer);
                continue;
            }
            boolean isObject = "2".equals(String.valueOf(param.get("deleteType")));
            String type = String.valueOf(param.get("businessType"));
            long businessId = toLong(param.get("businessId"));
            List<String> answered = new ArrayList<>();
            for (DynamicObject rel : task.getDynamicObjectCollection("relationentry")) {
                boolean hit = isObject
                        ? type.equals(rel.getString("objtype")) && rel.getLong("objid") == businessId
                        : type.equals(rel.getString("evaluatortype")) && rel.getLong("evaluatorid") == businessId;
                if (hit && !"0".equals(rel.getString("evalstatus"))) {
                    answered.add(evaluatorName(task, rel));
                }
            }
            answer.put("success", answered.isEmpty());
            if (!answered.isEmpty()) {
                answer.put("errorCode", "101");
                answer.put("message", answered);
            }
            result.add(answer);
        }
        return result;
    }

    // ---------------------------------------------------------------- anonymous accounts

    static Map<String, Object> anonConfig() {
        List<DynamicObject> configs = Store.all(ANON_CONFIG);
        Map<String, Object> answer = reply(!configs.isEmpty(), configs.isEmpty() ? "no anonymous evaluation configuration" : "");
        answer.put("configInfo", configs.isEmpty() ? null : configs.get(0));
        return answer;
    }

    /**
     * Parameters: count (or evaluatornummax), accountletter/accountnumdigit for the account and
     * pwdletter/pwdspecialsymbol/pwdnumdigit for the password ("1" = use), wordlength.
     */
    static Map<String, Object> generateAccounts(Map<?, ?> param) {
        int count = (int) toLong(param.containsKey("count") ? param.get("count") : param.get("evaluatornummax"));
        int length = (int) toLong(param.get("wordlength"));
        if (count <= 0 || length <= 0) {
            Map<String, Object> answer = reply(false, "the number of accounts and the word length must be positive");
            answer.put("accountInfo", new ArrayList<>());
            return answer;
        }
        String accountChars = chars(param.get("accountletter"), null, param.get("accountnumdigit"));
        String passwordChars = chars(param.get("pwdletter"), param.get("pwdspecialsymbol"), param.get("pwdnumdigit"));
        List<Map<String, Object>> accounts = new ArrayList<>();
        Date now = new Date();
        java.util.Set<String> used = new java.util.HashSet<>();
        while (accounts.size() < count) {
            String account = random(accountChars, length);
            if (!used.add(account)) {
                continue;
            }
            Map<String, Object> row = new HashMap<>();
            row.put("accountanon", account);
            row.put("passwordanon", random(passwordChars, length));
            row.put("generatetime", now);
            accounts.add(row);
        }
        HostLog.add("evaluation accounts", count);
        Map<String, Object> answer = reply(true, "");
        answer.put("accountInfo", accounts);
        return answer;
    }

    private static String chars(Object letter, Object symbol, Object digit) {
        StringBuilder sb = new StringBuilder();
        if ("1".equals(String.valueOf(letter))) {
            sb.append("abcdefghijkmnpqrstuvwxyz");
        }
        if ("1".equals(String.valueOf(symbol))) {
            sb.append("!@#$%&*");
        }
        if ("1".equals(String.valueOf(digit)) || sb.length() == 0) {
            sb.append("23456789");
        }
        return sb.toString();
    }

    private static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- read

    static Map<Long, Object> incompleteEvaluators(List<Long> taskIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long taskId : taskIds) {
            DynamicObject task = Store.load(TASK, taskId);
            List<String> names = new ArrayList<>();
            if (task != null) {
                for (DynamicObject rel : task.getDynamicObjectCollection("relationentry")) {
                    String name = evaluatorName(task, rel);
                    if ("0".equals(rel.getString("evalstatus")) && !names.contains(name)) {
                        names.add(name);
                    }
                }
            }
            result.put(taskId, names);
        }
        return result;
    }

    static Map<String, Object> taskResult(long taskId) {
        DynamicObject task = Store.load(TASK, taskId);
        if (task == null) {
            return reply(false, "evaluation task " + taskId + " does not exist");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : task.getDynamicObjectCollection("evalobjentry")) {
            int total = 0;
            int complete = 0;
            int waiver = 0;
            BigDecimal score = BigDecimal.ZERO;
            Map<String, int[]> votes = new LinkedHashMap<>();
            Map<String, Object> seqs = new HashMap<>();
            for (DynamicObject rel : task.getDynamicObjectCollection("relationentry")) {
                if (!obj.getString("objtype").equals(rel.getString("objtype")) || obj.getLong("objid") != rel.getLong("objid")) {
                    continue;
                }
                total++;
                String status = rel.getString("evalstatus");
                if ("2".equals(status)) {
                    waiver++;
                } else if ("1".equals(status)) {
                    complete++;
                    score = score.add(rel.getBigDecimal("score"));
                    String option = rel.getString("optname");
                    if (option != null && !option.isEmpty()) {
                        votes.computeIfAbsent(option, k -> new int[1])[0]++;
                        seqs.putIfAbsent(option, rel.get("optseq"));
                    }
                }
            }
            List<Map<String, Object>> totalEval = new ArrayList<>();
            for (Map.Entry<String, int[]> vote : votes.entrySet()) {
                Map<String, Object> opt = new HashMap<>();
                opt.put("optname", vote.getKey());
                opt.put("optsindicaseq", seqs.get(vote.getKey()));
                opt.put("optvotes", vote.getValue()[0]);
                opt.put("optratio", new BigDecimal(vote.getValue()[0] * 100)
                        .divide(new BigDecimal(complete), 2, RoundingMode.HALF_UP));
                totalEval.add(opt);
            }
            Map<String, Object> row = new HashMap<>();
            row.put("pernumber", obj.get("pernumber"));
            row.put("telephone", obj.get("telephone"));
            row.put("totalevalnum", total);
            row.put("completeevalnum", complete);
            row.put("waiverevalnum", waiver);
            row.put("totalscore", score);
            row.put("indicatorevaltype", votes.isEmpty() ? "20" : "10");
            row.put("totaleval", totalEval);
            rows.add(row);
        }
        Map<Long, List<Map<String, Object>>> resultInfo = new LinkedHashMap<>();
        DynamicObjectCollection contents = task.getDynamicObjectCollection("contententryentity");
        for (DynamicObject content : contents) {
            resultInfo.put(content.getLong("id"), rows);
        }
        Map<String, Object> answer = reply(true, "");
        answer.put("resultInfo", resultInfo);
        return answer;
    }

    static void sendMessages(List<Long> taskIds, Object useSceneId) {
        incompleteEvaluators(taskIds).forEach((taskId, names) ->
                HostLog.add("message", "soecadm", taskId, useSceneId, names));
    }

    private static String evaluatorName(DynamicObject task, DynamicObject rel) {
        for (DynamicObject evaluator : task.getDynamicObjectCollection("evaluatorentry")) {
            if (Objects.equals(evaluator.getString("evaluatortype"), rel.getString("evaluatortype"))
                    && evaluator.getLong("evaluatorid") == rel.getLong("evaluatorid")) {
                return evaluator.getString("name");
            }
        }
        return "#" + rel.getLong("evaluatorid");
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> reply(boolean success, Object message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", success);
        answer.put("message", message);
        return answer;
    }

    private static OperateErrorInfo error(Object pk, String message) {
        OperateErrorInfo info = new OperateErrorInfo(message);
        info.setPkValue(pk);
        return info;
    }

    private static Map<?, ?> map(Object o) {
        return o instanceof Map ? (Map<?, ?>) o : Collections.emptyMap();
    }

    private static List<Map<?, ?>> list(Object o) {
        return o == null ? new ArrayList<>() : listOfMaps(o);
    }

    private static List<Map<?, ?>> listOfMaps(Object o) {
        List<Map<?, ?>> result = new ArrayList<>();
        for (Object item : collection(o)) {
            if (item instanceof Map) {
                result.add((Map<?, ?>) item);
            }
        }
        return result;
    }

    private static Collection<?> collection(Object o) {
        if (o instanceof Collection) {
            return (Collection<?>) o;
        }
        if (o instanceof Object[]) {
            return java.util.Arrays.asList((Object[]) o);
        }
        return Collections.emptyList();
    }

    private static List<Long> ids(Object o) {
        List<Long> ids = new ArrayList<>();
        for (Object item : collection(o)) {
            ids.add(toLong(item));
        }
        return ids;
    }

    private static long toLong(Object o) {
        if (o instanceof DynamicObject) {
            o = ((DynamicObject) o).getPkValue();
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o == null || o.toString().trim().isEmpty()) {
            return 0L;
        }
        return new BigDecimal(o.toString().trim()).longValue();
    }

    private static String text(Object o) {
        if (o instanceof kd.bos.dataentity.entity.LocaleString) {
            return ((kd.bos.dataentity.entity.LocaleString) o).getLocaleValue();
        }
        return o == null ? null : o.toString();
    }
}
