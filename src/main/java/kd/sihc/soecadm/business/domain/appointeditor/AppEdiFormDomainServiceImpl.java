/*
 * Keeps rows of entity soebs_appediform in step with appointment and removal registrations. On a
 * save, updateProcessByAppremSave reloads the registration and branches on its persource code. For
 * code 0, the form is built or refreshed from a Person produced by the appointment editor service.
 * For code 1, it is filled from the registration's appremper record, from a Person cached for an
 * attachment, or from a form already stored for the same outsider. updateProcessApprem refreshes
 * many forms in one batch, covering position names, resume text, the resume rows parsed from it
 * and, on the effect step, live personal data. Any field whose name appears in a form's
 * modfieldjson text counts as edited by hand and is not overwritten.
 */
package kd.sihc.soecadm.business.domain.appointeditor;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.enums.appremreg.AppRemUpdateSourceEnum;

/**
 * Holds no instance fields; all collaborators below are static and shared, so any instance serves
 * any call.
 */
public class AppEdiFormDomainServiceImpl implements AppEdiFormConstants {
	private static final Log LOG = LogFactory.getLog(AppEdiFormDomainServiceImpl.class);
	private static final AppRemGenAppointEditorService appointEditorService = new AppRemGenAppointEditorService();
	private static final AppEdiFormDomainService appEdiFormDomainService = new AppEdiFormDomainService();
	private static final AppRemRegQueryService appRemRegQueryService = new AppRemRegQueryService();
	private static final AppRemRegService appRemRegService = new AppRemRegService();
	/**
	 * Every form read and write in this class goes through this helper bound to soebs_appediform.
	 */
	private static final HRBaseServiceHelper appEdiFormService = HRBaseServiceHelper.create("soebs_appediform");

	// 任免登记保存时走这里
	public void updateProcessByAppremSave(DynamicObject appRemReg) {
		// Only id and persource are read from the passed object; every other registration field is
		// read from the reloaded copy.
		Long appRemId = appRemReg.getLong("id");

		LOG.info("AppEdiFormDomainServiceImpl updateProcessByAppremSave appRemRegId: {}", appRemId);

		// No stored row for this id means nothing is done at all.
		DynamicObject[] appRemRegs = appRemRegQueryService.getAppRemRegInfos(Collections.singletonList(appRemId));

		// 任免登记为空，不处理
		if (appRemRegs == null || appRemRegs.length == 0) {
			return;
		}
		// inner处理 outer处理
		if (HRStringUtils.equals("0", appRemReg.getString("persource"))) {
			handleInner(appRemId,appRemRegs);
		}
		if (HRStringUtils.equals("1", appRemReg.getString("persource"))) {
			handleOuter(appRemId,appRemRegs);
		}
	}

	/*
	 * 内部推荐，走这
	 *
	 * */
	private void handleInner(Long appRemId,DynamicObject[] appRemRegs) {
		// 分离原有信息，拼入自己信息
		final DynamicObject appRemRegDb = appRemRegs[0];

		// Only element 0 is used below; an empty list means there is nothing to fill, so no form
		// is created or changed.
		List<Person> personList = getPerson(appRemRegs);
		LOG.info("handleInner personInfo:{}",personList);
		if (CollectionUtils.isEmpty(personList)) {
			return;
		}

		// These four conditions select the form tied to this registration; a null result means
		// insert, otherwise update.
		QFilter appremBillIdFilter = new QFilter("billid", "=", appRemId);
		QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
		QFilter resourceFilter = new QFilter("resource", "=", "1");
		QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");

		DynamicObject appEdiForm = appEdiFormService.loadDynamicObject(
				appremBillIdFilter,
				dataStatusFilter,
				resourceFilter,
				dataVerTypeFilter);

		if (Objects.nonNull(appEdiForm)) {
			LOG.info("AppEdiFormDomainServiceImpl handleInner resultId:{}",appEdiForm.get("id"));

			// buildProcessAppEdiFormDyn returns the object that is written, so the later sets go
			// on the returned object.
			DynamicObject appEdiFormReturn = appEdiFormDomainService.buildProcessAppEdiFormDyn(personList.get(0), appEdiForm);
			appEdiFormReturn.set("org", appRemRegDb.get("org"));

			// Authority rows are replaced wholesale only when the registration has some; with
			// none, this update path keeps the stored useauthorg flag and rows.
			DynamicObjectCollection authColl = appRemRegDb.getDynamicObjectCollection("authorityentry");
			if (CollectionUtils.isNotEmpty(authColl)) {
				appEdiFormReturn.set("useauthorg", "1");
				DynamicObjectCollection auths = appEdiFormReturn.getDynamicObjectCollection("authorityentry");
				auths.clear();
				authColl.forEach(authCol -> {
					DynamicObject auth = auths.addNew();
					auth.set("authorg", authCol.get("authorg"));
				});
			}

			appEdiFormService.updateOne(appEdiFormReturn);
		} else {
			// Header values are set first, and the person data is merged on top by
			// buildProcessAppEdiFormDyn.
			DynamicObject appEdiFormNew = appEdiFormService.generateEmptyDynamicObject();

			appEdiFormNew.set("resource", "1");
			appEdiFormNew.set("billid", appRemId);
			appEdiFormNew.set("billno",appRemRegDb.getString("billno"));
			appEdiFormNew.set("appremstatus",appRemRegDb.getString("appremstatus"));
			appEdiFormNew.set("datavertype", "1");
			appEdiFormNew.set("datastatus", "1");
			Date nowDate = new Date();
			appEdiFormNew.set("createtime", nowDate);
			appEdiFormNew.set("modifytime", nowDate);
			appEdiFormNew.set("status", "C");
			appEdiFormNew.set("enable", "1");
			appEdiFormNew.set("persource", "0");
			appEdiFormNew.set("employee",appRemRegDb.getLong("employee.id"));
			// Creator and modifier are both the current request user; createtime and modifytime
			// share one Date, so they are equal.
			appEdiFormNew.set("creator", RequestContext.get().getCurrUserId());
			appEdiFormNew.set("modifier", RequestContext.get().getCurrUserId());

			DynamicObject appEdiFormNewRetReturn = appEdiFormDomainService.buildProcessAppEdiFormDyn(personList.get(0), appEdiFormNew);
			appEdiFormNewRetReturn.set("isedit", "1");
			appEdiFormNewRetReturn.set("org", appRemRegDb.get("org"));

			DynamicObjectCollection authColl = appRemRegDb.getDynamicObjectCollection("authorityentry");
			if (CollectionUtils.isNotEmpty(authColl)) {
				appEdiFormNewRetReturn.set("useauthorg", "1");
				DynamicObjectCollection auths = appEdiFormNewRetReturn.getDynamicObjectCollection("authorityentry");
				auths.clear();
				authColl.forEach(authCol -> {
					DynamicObject auth = auths.addNew();
					auth.set("authorg", authCol.get("authorg"));
				});
			}else{
				// Unlike the update path, a new form always gets an explicit useauthorg, set to 0
				// when the registration has no authority rows.
				appEdiFormNewRetReturn.set("useauthorg", "0");
			}
			appEdiFormService.saveOne(appEdiFormNewRetReturn);
		}
	}

	/*
	 * 外部推荐，走这
	 *
	 * */
	private void handleOuter(Long appRemId,DynamicObject[] appRemRegs) {
		DynamicObject appRemRegDb = appRemRegs[0];
		// 找现在有没有线索 和 外部人员
		QFilter appremBillIdFilter = new QFilter("billid", "=", appRemId);
		QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
		QFilter cadreResourceFilter = new QFilter("resource", "=", "1");
		QFilter outResourceFilter = new QFilter("resource", "=", "2");
		QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
		// Matches forms by the registration's appremper id instead of billid; combined with
		// resource 2, it finds a form kept for that outsider.
		QFilter outsiderFilter = new QFilter("outsider", "=", appRemRegDb.getLong("appremper.id"));

		Person urlPerson = null;
		DynamicObject outAppEdiForm = null;

		// A Person serialized as JSON may sit under personCache plus the bill number in the
		// soecadm app cache.
		IHRAppCache appCache = HRAppCache.get("soecadm");
		String personStrFromAttach = appCache.get("personCache" + appRemRegDb.getString("billno"),String.class);
		List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("soecadm_appremreg", appRemId, "attachapprempanelap");

		// With attachments, the Person comes only from the cache and the outsider form is never
		// loaded. Without them, only the outsider form is tried, so urlPerson and outAppEdiForm
		// are never both set.
		if (CollectionUtils.isNotEmpty(attachments)){
			if (HRStringUtils.isNotEmpty(personStrFromAttach)) {
				urlPerson = SerializationUtils.fromJsonString(personStrFromAttach, Person.class);

				// The entry is removed once read, so a second save of the same bill finds the
				// cache empty and only logs.
				appCache.remove("personCache" + appRemRegDb.getString("billno"));
			} else {
				LOG.info("AppEdiFormDomainServiceImpl handleOuter personStrFromAttach cache is empty");
			}
		}else {
			outAppEdiForm = appEdiFormService.loadDynamicObject(outsiderFilter,dataStatusFilter,outResourceFilter,dataVerTypeFilter);
		}
		// Whichever source was found above, the registration's own form (resource 1, this billid)
		// decides between refreshing and creating.
		DynamicObject appEdiForm = appEdiFormService.loadDynamicObject(
				appremBillIdFilter,
				dataStatusFilter,
				cadreResourceFilter,
				dataVerTypeFilter);

		if (Objects.nonNull(appEdiForm)) {
			LOG.info("AppEdiFormDomainServiceImpl handleOuter resultId:{}",appEdiForm.get("id"));

			// On update, urlPerson and outAppEdiForm are not applied, so personal data already
			// stored on the form stays as it is.
			DynamicObject appEdiFormReturn = updateOuterField(appRemRegDb, appEdiForm);
			// createtime and creator are not set here, so the form's original creation data is
			// kept.
			appEdiFormReturn.set("resource", "1");
			appEdiFormReturn.set("billid", appRemId);
			appEdiFormReturn.set("billno",appRemRegDb.getString("billno"));
			appEdiFormReturn.set("appremstatus",appRemRegDb.getString("appremstatus"));
			appEdiFormReturn.set("datavertype", "1");
			appEdiFormReturn.set("datastatus", "1");
			Date nowDate = new Date();
			appEdiFormReturn.set("modifytime", nowDate);
			appEdiFormReturn.set("status", "C");
			appEdiFormReturn.set("enable", "1");
			appEdiFormReturn.set("persource", "1");
			appEdiFormReturn.set("isedit", "1");
			appEdiFormReturn.set("modifier", RequestContext.get().getCurrUserId());
			appEdiFormReturn.set("org", appRemRegDb.get("org"));

			DynamicObjectCollection authColl = appRemRegDb.getDynamicObjectCollection("authorityentry");
			if (CollectionUtils.isNotEmpty(authColl)) {
				appEdiFormReturn.set("useauthorg", "1");
				DynamicObjectCollection auths = appEdiFormReturn.getDynamicObjectCollection("authorityentry");
				auths.clear();
				authColl.forEach(authCol -> {
					DynamicObject auth = auths.addNew();
					auth.set("authorg", authCol.get("authorg"));
				});
			}

			appEdiFormService.updateOne(appEdiFormReturn);
		} else {
			DynamicObject appEdiFormNew = appEdiFormService.generateEmptyDynamicObject();

			// setOuterField runs first, so the header values below overwrite anything copied from
			// the outsider form, such as its resource 2, billid or billno.
			DynamicObject appEdiFormReturn = setOuterField(appRemRegDb, urlPerson, outAppEdiForm, appEdiFormNew);

			appEdiFormReturn.set("resource", "1");
			appEdiFormReturn.set("billid", appRemId);
			appEdiFormReturn.set("billno",appRemRegDb.getString("billno"));
			appEdiFormReturn.set("appremstatus",appRemRegDb.getString("appremstatus"));
			appEdiFormReturn.set("datavertype", "1");
			appEdiFormReturn.set("datastatus", "1");
			Date nowDate = new Date();
			appEdiFormReturn.set("createtime", nowDate);
			appEdiFormReturn.set("modifytime", nowDate);
			appEdiFormReturn.set("status", "C");
			appEdiFormReturn.set("enable", "1");
			appEdiFormReturn.set("persource", "1");
			appEdiFormReturn.set("isedit", "1");
			appEdiFormReturn.set("creator", RequestContext.get().getCurrUserId());
			appEdiFormReturn.set("modifier", RequestContext.get().getCurrUserId());
			appEdiFormReturn.set("org", appRemRegDb.get("org"));

			DynamicObjectCollection authColl = appRemRegDb.getDynamicObjectCollection("authorityentry");
			if (CollectionUtils.isNotEmpty(authColl)) {
				appEdiFormReturn.set("useauthorg", "1");
				DynamicObjectCollection auths = appEdiFormReturn.getDynamicObjectCollection("authorityentry");
				auths.clear();
				authColl.forEach(authCol -> {
					DynamicObject auth = auths.addNew();
					auth.set("authorg", authCol.get("authorg"));
				});
			}else{
				appEdiFormReturn.set("useauthorg", "0");
			}
			// Clearing modfieldjson stops hand-edit markers copied from the outsider form from
			// blocking later refreshes of this new form.
			appEdiFormReturn.set("modfieldjson", null);

			appEdiFormService.saveOne(appEdiFormReturn);
		}
	}

	/**
	 * Mutates and returns the given form. It links the outsider, blanks curposition and
	 * oldcurposition, and sets the reason. Proposed appointment and removal position names are set
	 * only when generatePositionName returns an entry for this registration id; otherwise the
	 * stored names stay.
	 */
	private DynamicObject updateOuterField(DynamicObject appRemRegDb, DynamicObject appEdiForm) {
		// 职位、任免原因更新
		appEdiForm.set("outsider", appRemRegDb.get("appremper"));
		appEdiForm.set("curposition", "");
		appEdiForm.set("oldcurposition", "");

		Long appRemRegId = appRemRegDb.getLong("id");
		Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(Lists.newArrayList(appRemRegId));
		if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
			Map<String, String> nameMap = nameMaps.get(appRemRegId);
			appEdiForm.set("proposition", nameMap.get("apositionname"));
			appEdiForm.set("proremposition", nameMap.get("rpositionname"));
		}
		appEdiForm.set("appremreasons", getApptReason(appRemRegDb));
		return appEdiForm;
	}


	// 外部人员：优先用附件解析出的人员信息，否则复制已有的外部人员进度
	private DynamicObject setOuterField(DynamicObject appRemRegDb, Person urlPerson, DynamicObject outAppEdiForm, DynamicObject appEdiForm) {
		// urlPerson takes precedence over the stored outsider form; if both are null, only the
		// registration-based fields below are filled.
		if (Objects.nonNull(urlPerson)) {
			appEdiForm = appEdiFormDomainService.buildProcessAppEdiFormDyn(urlPerson, appEdiForm);
		}else if (Objects.nonNull(outAppEdiForm)) {
			LOG.info("AppEdiFormDomainServiceImpl updateOuterField outAppEdiFormId：{}", outAppEdiForm.get("id"));

			// id and createtime are excluded, so the new form keeps its own primary key and
			// receives its createtime later from the caller.
			Set<String> ignoreFields = Sets.newHashSetWithExpectedSize(16);
			ignoreFields.add("id");
			ignoreFields.add("createtime");
			// The creator is captured before the copy because the copy would replace it with the
			// other form's creator. A value of 0 means none was set, and the copied creator then
			// stays.
			Long creatorId = 0L;
			if (HRStringUtils.isNotEmpty(appEdiForm.getString("creator.id"))) {
				creatorId = Long.valueOf(appEdiForm.getString("creator.id"));
				LOG.info("AppEdiFormDomainService updateOuterField appEdiForm creator:{}", creatorId);
			}

			HRDynamicObjectUtils.copy(outAppEdiForm, appEdiForm, ignoreFields);
			if (0L != creatorId) {
				// Sets the creator reference from the bos_user row with the captured id.
				appEdiForm.set("creator", new HRBaseServiceHelper("bos_user").queryOne(creatorId));
			}
			LOG.info("AppEdiFormDomainServiceImpl updateOuterField appEdiFormId：{}",
					appEdiForm.get("id"));
		}
		// These are written after the Person or copy step, so they always override name, phone, id
		// card, gender, age, nation and full-time education taken from those sources.
		appEdiForm.set("username", appRemRegDb.get("appremper.name"));
		appEdiForm.set("telephone", appRemRegDb.get("appremper.telephone"));
		appEdiForm.set("idcard", appRemRegDb.get("appremper.idcard"));
		appEdiForm.set("gender", appRemRegDb.getString("appremper.gender.name"));
		appEdiForm.set("yeardis", appRemRegDb.getString("appremper.age"));
		appEdiForm.set("nation", appRemRegDb.get("appremper.nation.name"));
		appEdiForm.set("fulltimedu", appRemRegDb.get("appremper.higedu.name"));
		appEdiForm.set("outsider", appRemRegDb.get("appremper"));
		appEdiForm.set("curposition", "");
		appEdiForm.set("oldcurposition", "");

		Long appRemRegId = appRemRegDb.getLong("id");
		Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(Lists.newArrayList(appRemRegId));
		if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
			Map<String, String> nameMap = nameMaps.get(appRemRegId);
			appEdiForm.set("proposition", nameMap.get("apositionname"));
			appEdiForm.set("proremposition", nameMap.get("rpositionname"));
		}
		appEdiForm.set("appremreasons", getApptReason(appRemRegDb));
		// Called with urlPerson even when it is null, that is on the copy path or when neither
		// source was found.
		AppEdiFormDomainService.setDaoLingInfoFromLrmx(appEdiForm, urlPerson,"2");
		return appEdiForm;
	}

	/*
	 * 只考虑推荐是1个人的情况
	 *
	 * */
	private List<Person> getPerson(DynamicObject[] appRemRegs) {
		// Delegates to genPersonList; callers use only the first element.
		return appointEditorService.genPersonList(appRemRegs);
	}

	// 用实时人员信息刷新进度，前端已修改过的字段不覆盖
	private void setRealTimeField(DynamicObject cadreDyn, Person person) {
		// 前端更改 生成更新记录，以前端修改为准
		String modJson = cadreDyn.getString("modfieldjson");

		// modfieldjson is checked with contains, a plain substring test, so any recorded name
		// containing a field name blocks that field. Name, birth data, nation, places, specialty
		// and all education fields are always overwritten.
		cadreDyn.set("username", person.getXingMing());
		if (StringUtils.isEmpty(modJson) || !modJson.contains("gender")) {
			cadreDyn.set("gender", person.getXingBie());
		}
		cadreDyn.set("birthdate", person.getChuShengNianYue());
		cadreDyn.set("nation", person.getMinZu());// 直接取人员基本信息里的名族
		cadreDyn.set("nativeplace", person.getJiGuan());
		cadreDyn.set("birthplace", person.getChuShengDi());
		if (StringUtils.isEmpty(modJson) || !modJson.contains("workdate")) {
			cadreDyn.set("workdate", person.getCanJiaGongZuoShiJian());
		}
		if (StringUtils.isEmpty(modJson) || !modJson.contains("heacondition")) {
			cadreDyn.set("heacondition", person.getJianKangZhuangKuang());
		}
		if (StringUtils.isEmpty(modJson) || !modJson.contains("proprofession")) {
			cadreDyn.set("proprofession", person.getZhuanYeJiShuZhiWu());
		}

		cadreDyn.set("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
		cadreDyn.set("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
		cadreDyn.set("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
		cadreDyn.set("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
		cadreDyn.set("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
		cadreDyn.set("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
		cadreDyn.set("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
		cadreDyn.set("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
		cadreDyn.set("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());

		// When oldcurposition is set and differs from the live post, the live value wins even over
		// a hand edit. Example: old A, live B gives B; old A, live A with curposition recorded
		// keeps the form value. A recorded oldcurposition also satisfies contains("curposition").
		String oldCurPosition = cadreDyn.getString("oldcurposition");
		if (StringUtils.isNotEmpty(oldCurPosition) && !oldCurPosition.equals(person.getXianRenZhiWu())) {
			cadreDyn.set("curposition", person.getXianRenZhiWu());
		} else if (StringUtils.isEmpty(modJson) || !modJson.contains("curposition")) {
			cadreDyn.set("curposition", person.getXianRenZhiWu());
		}
		if (StringUtils.isEmpty(modJson) || !modJson.contains("rewandpun")) {
			cadreDyn.set("rewandpun", person.getJiangChengQingKuang());
		}
		if (StringUtils.isEmpty(modJson) || !modJson.contains("assreasons")) {
			cadreDyn.set("assreasons", person.getNianDuKaoHeJieGuo());
		}
		if (StringUtils.isEmpty(modJson) || !modJson.contains("idcard")) {
			cadreDyn.set("idcard", person.getShenFenZheng());
		}
	}


	/**
	 * Returns the reason group name of the sole appointment row, or of the sole removal row when
	 * there are no appointment rows, otherwise an empty string. Example: one appointment row with
	 * R gives R; two appointment rows give empty; none plus one removal row with S gives S. One
	 * appointment row with a blank name gives empty, because the removal branch needs zero
	 * appointment rows.
	 */
	private String getApptReason(DynamicObject appRemReg) {
		DynamicObjectCollection aEntryEntity = appRemReg.getDynamicObjectCollection("aentryentity");
		DynamicObjectCollection rEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");

		if (!HRCollUtil.isEmpty(aEntryEntity) && aEntryEntity.size() == 1) {
			for (DynamicObject entryEntity : aEntryEntity) {
				String reason = entryEntity.getString("aapptreasongroup.name");
				if (HRStringUtils.isNotEmpty(reason)) {
					return reason;
				}
			}
		}

		if (!HRCollUtil.isEmpty(rEntryEntity) && rEntryEntity.size() == 1 && HRCollUtil.isEmpty(aEntryEntity)) {
			for (DynamicObject entryEntity : rEntryEntity) {
				String reason = entryEntity.getString("rapptreasongroup.name");
				if (HRStringUtils.isNotEmpty(reason)) {
					return reason;
				}
			}
		}
		return "";
	}

	/**
	 * @param appremRegIds    任免登记id
	 * @param updateSourceEnum 更新来源
	 */
	public void updateProcessApprem(List<Long> appremRegIds, AppRemUpdateSourceEnum updateSourceEnum) {
		LOG.info("AppEdiFormDomainServiceImpl updateProcessApprem appremRegIds: {}", appremRegIds);

		if (Objects.nonNull(updateSourceEnum)) {
			LOG.info("AppEdiFormDomainServiceImpl updateProcessApprem updateSourceEnum：{}", updateSourceEnum.getCode());
		}

		// The unfiltered array is reused at the end to assign each form's org.
		DynamicObject[] appRemRegs = appRemRegQueryService.getAppRemRegInfos(appremRegIds);
		if (appRemRegs == null || appRemRegs.length == 0) {
			return;
		}

		// 生效时跳过外部人员
		List<DynamicObject> appRemRegList = Arrays.stream(appRemRegs).filter(appRemReg -> !(updateSourceEnum == AppRemUpdateSourceEnum.APPREM_EFFECT && "1".equals(appRemReg.getString("persource")))).collect(Collectors.toList());

		// When the source is APPREM_EFFECT and every registration is external, nothing remains and
		// no form is touched.
		if (CollectionUtils.isEmpty(appRemRegList)) {
			return;
		}
		// toMap throws IllegalStateException on duplicate ids; this map also serves as the set of
		// registrations that passed the filter.
		Map<Long, DynamicObject> appRemRegMap = appRemRegList.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
		// Names are generated for all requested ids, filtered ones included; a form whose
		// registration has no entry here is skipped.
		Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(appremRegIds);
		List<DynamicObject> inPersonDynList = Lists.newArrayListWithCapacity(16);
		for (DynamicObject appRemReg : appRemRegList) {
			String perSource = appRemReg.getString("persource");
			if (HRStringUtils.equals(perSource, "0")) {
				inPersonDynList.add(appRemReg);
			}
		}
		//更新进度的，只会有公司内部的，从任免登记里读出基础信息
		List<Person> genPerList = Lists.newArrayListWithExpectedSize(12);
		// APPREM_COLL and APPREM_EFFECT pass the position names. Any other source, null included,
		// uses the plain generator. External registrations get no Person.
		if (CollectionUtils.isNotEmpty(inPersonDynList)) {
			if (updateSourceEnum == AppRemUpdateSourceEnum.APPREM_COLL) {
				genPerList = appointEditorService.genPersonLists(inPersonDynList, nameMaps);//简历用实时人员简历编制
			} else if (updateSourceEnum == AppRemUpdateSourceEnum.APPREM_EFFECT) {
				genPerList = appointEditorService.genEffectPersonLists(inPersonDynList, nameMaps);
			} else {
				genPerList = appointEditorService.genPersonList(inPersonDynList.toArray(new DynamicObject[0]));
			}
		}
		// Keyed by each Person's billId, which is matched against the registration id; a duplicate
		// billId makes toMap throw.
		Map<Long, Person> genPersonListMap = genPerList.stream().collect(Collectors.toMap(per -> per.getBillId(), per -> per));
		//填充
		QFilter appremBillIdFilter = new QFilter("billid", "in", appremRegIds);
		QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
		QFilter resourceFilter = new QFilter("resource", "=", "1");
		QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
		// One query loads every matching form; a registration without a form is not refreshed, and
		// nothing is created here.
		DynamicObject[] appEdiForms = appEdiFormService.loadDynamicObjectArray(
				appremBillIdFilter,
				dataStatusFilter,
				resourceFilter,
				dataVerTypeFilter);

		List<DynamicObject> updateAppEdiForms = Lists.newArrayListWithExpectedSize(16);
		for (DynamicObject appEdiForm : appEdiForms) {
			Long appRemRegId = appEdiForm.getLong("billid");
			if (nameMaps == null || nameMaps.get(appRemRegId) == null) {
				continue;
			}
			// 已被过滤掉的任免登记不更新
			if (!appRemRegMap.containsKey(appRemRegId)) {
				continue;
			}
			// Forms where nothing was written stay out of the batch update.
			boolean isUpdate = false;
			Map<String, String> nameMap = nameMaps.get(appRemRegId);
			String modJson = appEdiForm.getString("modfieldjson");

			if (StringUtils.isEmpty(modJson)
					|| !modJson.contains("proposition")) {
				appEdiForm.set("proposition", nameMap.get("apositionname"));
				isUpdate = true;
			}
			if (StringUtils.isEmpty(modJson)
					|| !modJson.contains("proremposition")) {
				appEdiForm.set("proremposition", nameMap.get("rpositionname"));
				isUpdate = true;
			}
			//任职简历
			if (StringUtils.isEmpty(modJson)
					|| !modJson.contains("conentryentity")) {

				// resumeStr starts empty. When no branch supplies text, notes_tag and the resume
				// rows are cleared: for example, an internal registration without a Person.
				String resumeStr = "";
				DynamicObject appRemReg = appRemRegMap.get(appRemRegId);
				if (HRStringUtils.equals("0", appRemReg.getString("persource"))) {
					if (genPersonListMap.containsKey(appRemReg.getLong("id"))) {
						resumeStr = genPersonListMap.get(appRemReg.getLong("id")).getJianLi();
						// Personal fields are refreshed from the live Person only on the effect
						// step, and hand edits are honoured.
						if(updateSourceEnum == AppRemUpdateSourceEnum.APPREM_EFFECT){
							Person personInfo = genPersonListMap.get(appRemReg.getLong("id"));
							setRealTimeField(appEdiForm, personInfo);
							LOG.info("updateProcessApprem Feng==> fixBug,log to personInfo employeeId: {}", personInfo.getEmployeeId());
						}
					}
				}

				if (HRStringUtils.equals("1", appRemReg.getString("persource"))) {
					if (StringUtils.isEmpty(modJson)
							|| !modJson.contains("persourceoutresume")) {
						// Once resumepositionname is non-empty, persourceoutresume is recorded in
						// modfieldjson, so later calls leave the external resume alone.
						String str = nameMap.get("resumepositionname");
						if(HRStringUtils.isNotEmpty(str)){
							appEdiForm.set("modfieldjson",modJson + "," + "persourceoutresume");
						}
						LOG.info("AppEdiFormDomainServiceImpl updateProcessApprem notes_tag: {}", appEdiForm.getString("notes_tag"));
						// When setEndTime returns null, the new text is added to the old notes_tag
						// on a new line.
						String resume = setEndTime(appEdiForm.getString("notes_tag"), str);
						LOG.info("AppEdiFormDomainServiceImpl updateProcessApprem resume: {}", resume);
						if (HRStringUtils.isNotEmpty(resume)) {
							resumeStr = resume;
						}else {
							StringBuilder stringBuilder = new StringBuilder();
							String oldResume = appEdiForm.getString("notes_tag");
							if (HRStringUtils.isNotEmpty(oldResume)) {
								stringBuilder.append(oldResume);
							}
							if (HRStringUtils.isNotEmpty(str)) {
								if (stringBuilder.length() > 0 && !oldResume.endsWith("\n")) {
									stringBuilder.append(System.getProperty("line.separator"));
								}
								stringBuilder.append(str);
							}
							resumeStr = stringBuilder.toString();
						}
					} else if (HRStringUtils.isNotEmpty(appEdiForm.getString("notes_tag"))) {
						resumeStr = appEdiForm.getString("notes_tag");
					}
				}

				//清理简历，将工作简历重新赋值
				appEdiForm.set("notes_tag", resumeStr);
				// Resume rows are rebuilt from scratch, one per line of notes_tag.
				DynamicObjectCollection conentryEntity = appEdiForm.getDynamicObjectCollection("conentryentity");
				conentryEntity.clear();
				String conentryEntityStr = appEdiForm.getString("notes_tag");
				// \r is dropped, so LF and CRLF text both split on \n.
				String resumeRep = conentryEntityStr.replace("\r", "");
				if (StringUtils.isNotEmpty(resumeRep)) {
					String[] resumeInfo = resumeRep.split("\\n");

					for (int resNum = 0; resNum < resumeInfo.length; resNum++) {
						DynamicObject entryDy = new DynamicObject(conentryEntity.getDynamicObjectType());
						// Each line is a 16-character range, two spaces, then the content; a line
						// shorter than the range is skipped. Example:
						// 2015.07--2019.03  Engineer
						// gives range 2015.07--2019.03 and content Engineer.
						if (resumeInfo[resNum].length() < 16) {
							continue;
						}
						String conStr = resumeInfo[resNum].length() >= 18 ? resumeInfo[resNum].substring(18) : "";
						entryDy.set("concontent", conStr);
						String dateStr = resumeInfo[resNum].substring(0, 16);
						// An open range, 2019.04-- followed by seven spaces, splits into a start
						// and a blank end and stores a null end date; a range without -- leaves
						// both dates unset.
						String[] split = dateStr.split("--");
						if (split.length == 2) {
							entryDy.set("constartdate", DateUtils.parseDate(split[0], "yyyy.MM"));
							if (StringUtils.isNotEmpty(split[1]) && split[1].trim().length() > 0) {
								entryDy.set("conenddate", DateUtils.parseDate(split[1], "yyyy.MM"));
							} else {
								entryDy.set("conenddate", null);
							}
						}
						// seq counts from 0 in line order.
						entryDy.set("seq", resNum);
						conentryEntity.add(entryDy);
					}
				}
				isUpdate = true;
			}
			if (isUpdate) {
				LOG.info("updateProcessApprem updateAppEdiForms org1 is:{}", appEdiForm.getString("org"));
				//先给进度表赋上正确的组织
				setAppEdiFormOrg(appRemRegs, appEdiForm);
				updateAppEdiForms.add(appEdiForm);
				LOG.info("updateProcessApprem updateAppEdiForms org2 is:{}", appEdiForm.getString("org"));
			}
		}
		// A single batch write; an empty array is passed when nothing changed.
		appEdiFormService.update(updateAppEdiForms.toArray(new DynamicObject[0]));
	}

	/**
	 * Scans all registrations: if several match the form's billid the last one wins, and if none
	 * matches the org is left unchanged.
	 */
	public void setAppEdiFormOrg(DynamicObject[] appRemRegs, DynamicObject appEdiForm ){
		for (DynamicObject appRemReg : appRemRegs) {
			Long appRemRegBillId = appRemReg.getLong("id");
			LOG.info("updateProcessApprem appRemRegBillId is:{} and appEdiForm id is:{}",appRemRegBillId,appEdiForm.getLong("billid"));
			if (appRemRegBillId.equals(appEdiForm.getLong("billid"))) {
				appEdiForm.set("org", appRemReg.get("org"));
			}
		}
	}


	private String setEndTime(String resume,String str) {
		if(StringUtils.isEmpty(resume)){
			return null;
		}
		if(StringUtils.isEmpty(str)){
			return null;
		}
		String resumeRep = resume.replace("\r", "");
		String[] resumeInfo = resumeRep.split("\\n");
		String res = resumeInfo[resumeInfo.length - 1];
		if (res.length() < 16) {
			return null;
		}
		String dateStr = res.substring(0, 16);
		String[] split = dateStr.split("--");
		if(split.length  == 2 && StringUtils.isEmpty(split[1].trim())){
			// The first seven characters of str are read as a yyyy.MM month; a str shorter than
			// seven characters throws.
			String newDateStr = str.substring(0, 7);
			if(HRStringUtils.isNotEmpty(newDateStr)){
				Date startDate = DateUtils.parseDate(newDateStr, "yyyy.MM");
				Date date = DateUtils.parseDate(split[0], "yyyy.MM");
				// Equal months still close the line, because only a strictly earlier start is
				// refused.
				if(!startDate.before(date)){
					StringBuilder builder = new StringBuilder(split[0]);
					String conStr = res.length() >= 18 ? res.substring(18) : "";
					// The rebuilt prefix is 7 + 2 + 7 characters plus two spaces, matching the
					// 18-character layout the parser in updateProcessApprem expects.
					builder.append("--").append(newDateStr).
							append("  ").append(conStr);
					resumeInfo[resumeInfo.length - 1] = builder.toString();
					StringBuilder resStrBuilder = new StringBuilder();
					// The platform separator may be CRLF; the \r is stripped again when the text
					// is parsed, and str ends up as the final line.
					String separator = System.getProperty("line.separator");
					for (String resStr : resumeInfo) {
						resStrBuilder.append(resStr).append(separator);
					}
					resStrBuilder.append(str);
					return resStrBuilder.toString();
				}
			}
		}
		// Reached when the last line is too short, already has an end date or has no two-part range.
		return null;
	}
}
