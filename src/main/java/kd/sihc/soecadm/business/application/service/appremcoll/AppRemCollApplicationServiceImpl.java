/*
 * Acts as an application-layer facade that mostly forwards to the domain service and adds
 * empty-input guards and some logic of its own. finishAppRemColl and getEffectDateRange both
 * re-read the records by id from the repository. They then build AppRemCollFinishBO objects and
 * enrich them in a fixed order: appointment/removal info, affair record, transfer position, then
 * temporary position. isNeedTempPosition works on the passed records plus lookups of the linked
 * bills and assignments. It narrows main-post removals down to those whose assignment is primary,
 * then pairs each with an appointment of the same employee to decide the flag.
 */
package kd.sihc.soecadm.business.application.service.appremcoll;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemCollFromDBSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemCollSelfSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemCollSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.NullSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.SupplyAppRemInfo;
import kd.sihc.soecadm.business.domain.appremcoll.AppRemCollDomainService;
import kd.sihc.soecadm.business.domain.appremcoll.AppRemCollDomainServiceImpl;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.PropUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class AppRemCollApplicationServiceImpl implements AppRemCollApplicationService {

	private static final Log LOG = LogFactory.getLog(AppRemCollApplicationServiceImpl.class);

	/**
	 * Used only by isNeedTempPosition, to read each bill's depemp value.
	 */
	AppremQureyService appremQureyService = ServiceFactory.getService(AppremQureyService.class);

	/**
	 * Every delegating method goes through this one instance, obtained from ServiceFactory by the
	 * implementation class.
	 */
	private final AppRemCollDomainService domainService = ServiceFactory.getService(AppRemCollDomainServiceImpl.class);

	@Override
	public void initAppRemColl(DynamicObject[] appRemDOArr) {
		domainService.initAppRemColl(appRemDOArr);
	}

	@Override
	public BizResult<String> finishAppRemColl(DynamicObject[] appRemCollDOArr) {
		// Null or empty input returns a success result with code "200" and an empty message, and
		// the domain service is never called.
		if (appRemCollDOArr == null || appRemCollDOArr.length == 0) {
			return new BizResult<>(Boolean.TRUE, "200", "");
		}

		// The passed objects only need their ids here, because convertToBO re-queries the full
		// records.
		List<AppRemCollFinishBO> appRemCollFinishBOList = convertToBO(appRemCollDOArr);

		return domainService.finishAppRemColl(appRemCollFinishBOList);
	}

	@Override
	public void termAppRemColl(List<Long> appRemRegIdList) {
		// Null or empty input returns without calling the domain service.
		if (CollectionUtils.isEmpty(appRemRegIdList)) {
			return;
		}

		domainService.termAppRemColl(appRemRegIdList);
	}

	@Override
	public Map<Long, Boolean> isNeedTempPosition(DynamicObject[] appRemCollDOArr, boolean isNeedWhenSameDay) {
		if (appRemCollDOArr == null || appRemCollDOArr.length == 0) {
			return Collections.emptyMap();
		}
		// Candidate appointments are records on the main post whose postype id is "1010".
		// getString is dereferenced directly, so both properties must be present on every record.
		List<DynamicObject> mainQzCollDOs = Arrays.stream(appRemCollDOArr)
			.filter(item -> item.getString("postype.id").equals("1010") && item.getString("ismainpost").equals("1"))
			.collect(Collectors.toList());
		// Only these main-post removals can ever receive a map entry, so a batch without them
		// yields an empty map.
		List<DynamicObject> mainQzRemoveCollDOs = Arrays.stream(appRemCollDOArr)
			.filter(item -> item.getString("type").equals(AppRemTypeEnum.REMOVE.getNumber()))
			.filter(item -> item.getString("ismainpost").equals("1"))
			.collect(Collectors.toList());

		if (CollectionUtils.isEmpty(mainQzRemoveCollDOs)) {
			return Collections.emptyMap();
		}
		List<Long> appremids = mainQzRemoveCollDOs.stream().map(item -> item.getLong("appremid")).collect(Collectors.toList());
		LOG.info("isNeedTempPosition appremids:{}", appremids);
		// Each bill's depemp value is used as the assignment id for the next lookup.
		DynamicObject[] appremDyns = appremQureyService.getAppremByIds(appremids, "id,depemp");
		List<Long> assignIds = Arrays.stream(appremDyns).map(item -> item.getLong("depemp")).collect(Collectors.toList());
		LOG.info("isNeedTempPosition assignIds:{}", assignIds);
		DynamicObject[] assignmentsDyns = IAssignmentWrapperService.getInstance().queryAssignmentsByIds(assignIds, "isprimary,assignmentstatus");
		// Keeps only primary assignments whose status is "1" or "3". If none remain, no record
		// gets an entry.
		List<Long> primaryAssignId = Arrays.stream(assignmentsDyns).filter(item -> item.getBoolean("isprimary"))
			.filter(item -> "1".equals(item.getString("assignmentstatus")) || "3".equals(item.getString("assignmentstatus")))
			.map(item -> item.getLong("id")).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(primaryAssignId)) {
			return Collections.emptyMap();
		}
		LOG.info("isNeedTempPosition primaryAssignId:{}", primaryAssignId);
		// Maps the surviving assignment ids back to bill ids, then back to the removal records
		// whose appremid matches.
		List<Long> primaryAppremIds = Arrays.stream(appremDyns)
			.filter(entry -> primaryAssignId.contains(entry.getLong("depemp")))
			.map(item -> item.getLong("id"))
			.collect(Collectors.toList());
		List<DynamicObject> primaryMainQzRemoveCollDOs = mainQzRemoveCollDOs.stream()
			.filter(item -> primaryAppremIds.contains(item.getLong("appremid")))
			.collect(Collectors.toList());

		// Sized for the whole input, although only qualifying removals are added. Keys are
		// collection record ids.
		Map<Long, Boolean> map = Maps.newHashMapWithExpectedSize(appRemCollDOArr.length);
		primaryMainQzRemoveCollDOs.stream()
			.filter(Objects::nonNull)
			.forEach(appRemCollDO -> {
				// The appointment must belong to the same employee as the removal. When several
				// match, only the first one (taken below) decides.
				List<DynamicObject> appCollList = mainQzCollDOs.stream()
					.filter(appRemDO ->
						AppRemTypeEnum.APPOINT.getNumber().equals(appRemDO.getString("type")) &&
							appRemDO.getLong("employee.id") == appRemCollDO.getLong("employee.id"))
					.collect(Collectors.toList());
				// 匹配到的任命信息为空，说明是仅免职
				if (CollectionUtils.isEmpty(appCollList)) {
					map.put(appRemCollDO.getLong("id"), Boolean.TRUE);
					LOG.info("isNeedTempPosition appRemCollDO 1 id:{}", appRemCollDO.getLong("id"));
				}
				// 关联到了任命信息，且任免都有生效日期，生效日期为同一天且同一天无需生成时，则不需要生成临时岗位。
				else {
					DynamicObject appColl = appCollList.get(0);
					// If either side has no effective date, the dates cannot be compared and a
					// temporary position is always flagged.
					if (Objects.isNull(appColl.getDate("effectdate")) ||
						Objects.isNull(appRemCollDO.getDate("effectdate"))) {
						map.put(appRemCollDO.getLong("id"), Boolean.TRUE);
						LOG.info("isNeedTempPosition appRemCollDO 2 id:{}", appRemCollDO.getLong("id"));
						return;
					}
					// When the caller asks for one even on the same day, the dates are not
					// compared at all.
					if (isNeedWhenSameDay) {
						map.put(appRemCollDO.getLong("id"), Boolean.TRUE);
						LOG.info("isNeedTempPosition appRemCollDO 3 id:{}", appRemCollDO.getLong("id"));
					} else {
						// Date.compareTo compares exact instants. Equal millisecond values give
						// FALSE; any difference, even hours apart on one calendar day, gives TRUE.
						if (appColl.getDate("effectdate")
							.compareTo(appRemCollDO.getDate("effectdate")) == 0) {
							map.put(appRemCollDO.getLong("id"), Boolean.FALSE);
						}
						else {
							map.put(appRemCollDO.getLong("id"), Boolean.TRUE);
							LOG.info("isNeedTempPosition appRemCollDO 4 id:{}", appRemCollDO.getLong("id"));
						}
					}
				}
			});
		// Removals that failed the primary-assignment filter get no key at all, rather than a
		// FALSE value.
		return map;
	}

	@Override
	public List<AppRemCollEffectDateRange> getEffectDateRange(DynamicObject[] appRemCollDOArr) {
		// Builds the full BOs, including the repository read and every supply lookup, but only
		// each BO's collection id is read below. Records missing from the repository produce no
		// range.
		List<AppRemCollFinishBO> appRemCollFinishBOList = convertToBO(appRemCollDOArr);
		List<AppRemCollEffectDateRange> dateRangeList = new ArrayList<>();
		appRemCollFinishBOList.stream().forEach(bo -> {
			AppRemCollEffectDateRange dateRange = new AppRemCollEffectDateRange();
			dateRange.setAppRemCollId(bo.getAppRemCollId());
			dateRange.setMinDate(new Date());
			dateRange.setMaxDate(new Date());
			dateRangeList.add(dateRange);
		});
		return dateRangeList;
	}

	@Override
	public boolean allFullTimeExemptCollFinish(List<Long> appRemIdList) {
		// No empty-list guard here; the list is passed to the domain unchanged.
		return domainService.allFullTimeExemptCollFinish(appRemIdList);
	}

	@Override
	public Date latestFullTimeExemptCollFinishTime(List<Long> appRemIdList) {
		return domainService.latestFullTimeExemptCollFinishTime(appRemIdList);
	}

	private List<AppRemCollFinishBO> convertToBO(DynamicObject[] appRemCollDOs) {
		// The repository result, not the input array, decides which BOs exist and in what order.
		// The supply steps that follow all fill in these same BO instances, and later steps assume
		// the type enum was already set.
		List<Long> longList = Arrays.stream(appRemCollDOs).map(collDo -> collDo.getLong("id")).collect(Collectors.toList());
		DynamicObject[] appRemCollDOArr = AppRemCollRepository.getInstance().queryByAppRemCollId(longList);
		List<AppRemCollFinishBO> appRemCollFinishBOList = new ArrayList<>(appRemCollDOArr.length);
		// 构建BO
		for (DynamicObject appRemCollDO : appRemCollDOArr) {
			AppRemCollFinishBO appRemCollFinishBO = new AppRemCollFinishBO();
			// The BO is added before it is populated, so the list and the loop share the same
			// reference.
			appRemCollFinishBOList.add(appRemCollFinishBO);
			appRemCollFinishBO.setDyObj(appRemCollDO);
			// 赋值枚举
			AppRemTypeEnum appRemType = AppRemTypeEnum.getByCode(appRemCollDO.getString("type"));
			appRemCollFinishBO.setAppRemTypeEnum(appRemType);
		}
		// 补充任免信息
		supplyAppRemInfo(appRemCollFinishBOList, appRemCollDOArr);
		// 补充任免事项信息
		supplyAppRemAffair(appRemCollFinishBOList, appRemCollDOArr);
		// 补充调动信息
		supplyTransInfo(appRemCollFinishBOList, appRemCollDOArr);
		// 补充临时岗位信息
		supplyTempPositionInfo(appRemCollFinishBOList, appRemCollDOArr);
		// Each BO now carries its record, type enum and whatever the four supply steps could
		// attach. Steps that found nothing leave their fields unset.
		return appRemCollFinishBOList;
	}


	private void supplyTempPositionInfo(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
		// Only removal records get a temporary position. The matching BO is found by collection id
		// with a linear search per record.
		Arrays.stream(appRemCollDOArr)
				.filter(dy -> AppRemTypeEnum.REMOVE == AppRemTypeEnum.getByCode(dy.getString("type")))
				.forEach(appRemCollDO -> appRemCollFinishBOList.stream()
						.filter(bo -> bo.getAppRemCollId() == appRemCollDO.getLong("id"))
						.findFirst()
						.ifPresent(bo -> setTempPositionHandle(appRemCollDO, bo)));
	}

	/**
	 * Copies the t-prefixed company, department, post pattern, job, position, job level and job
	 * grade from the collection record. No effective date is set here, unlike the transfer info.
	 */
	private void setTempPositionHandle(DynamicObject appRemCollDO, AppRemCollFinishBO bo) {
		PositionInfo tempPositionInfo = new PositionInfo();
		bo.setTempPositionInfo(tempPositionInfo);
		tempPositionInfo.setCompany(appRemCollDO.getLong(PropUtils.getIdDot("tcompany")));
		tempPositionInfo.setAdminOrg(appRemCollDO.getLong(PropUtils.getIdDot("tdepartment")));
		tempPositionInfo.setPostPattern(appRemCollDO.getString("tpostpattern"));
		tempPositionInfo.setJob(appRemCollDO.getLong(PropUtils.getIdDot("tjob")));
		tempPositionInfo.setPosition(appRemCollDO.getLong(PropUtils.getIdDot("tposition")));
		tempPositionInfo.setJobLevel(appRemCollDO.getLong(PropUtils.getIdDot("tjoblevel")));
		tempPositionInfo.setJobGrade(appRemCollDO.getLong(PropUtils.getIdDot("tjobgrade")));
	}

	private void supplyTransInfo(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
		// Collects registration ids only from full-time main-post appointments whose
		// isacrpersonnel is "1".
		Object[] appRemRegIdArr = Arrays.stream(appRemCollDOArr)
				.filter(dy -> AppRemTypeEnum.APPOINT == AppRemTypeEnum.getByCode(dy.getString("type")))
				.filter(dy -> HRStringUtils.equals(dy.getString("ismainpost"), "1"))
				.filter(dy -> dy.getLong("postype.id") == AppRemAffairsConstants.POSTYPE_FULLTIME_ID.longValue())
				.filter(dy -> HRStringUtils.equals(dy.getString("isacrpersonnel"), "1"))
				.map(dy -> dy.getLong("appremregid"))
				.toArray();

		// Every BO is checked, but a BO receives transfer info only if a loaded registration has
		// its registration id and a movestatus of "B" or "C".
		DynamicObject[] appRemRegDOArr = HRBaseServiceHelper.create("soecadm_appremreg").loadDynamicObjectArray(appRemRegIdArr);
		for (AppRemCollFinishBO appRemCollFinishBO : appRemCollFinishBOList) {
			Arrays.stream(appRemRegDOArr)
					.filter(dy -> HRStringUtils.equals(dy.getString("movestatus"), "B")
							|| HRStringUtils.equals(dy.getString("movestatus"), "C"))
					.filter(dy -> dy.getLong("id") == appRemCollFinishBO.getAppRemRegId())
					.findFirst().ifPresent(appRemRegDO -> {
						PositionInfo positionInfo = new PositionInfo();
						positionInfo.setCompany(appRemRegDO.getLong(PropUtils.getIdDot("mcompany")));
						positionInfo.setAdminOrg(appRemRegDO.getLong(PropUtils.getIdDot("morg")));
						positionInfo.setPostPattern(appRemRegDO.getString("mpostpattern"));
						positionInfo.setJob(appRemRegDO.getLong(PropUtils.getIdDot("mjob")));
						positionInfo.setPosition(appRemRegDO.getLong(PropUtils.getIdDot("mposition")));
						// The transfer position's effective date comes from the registration's
						// acttrandate, not from the collection record.
						positionInfo.setEffectDate(appRemRegDO.getDate("acttrandate"));
						appRemCollFinishBO.setTransPositionInfo(positionInfo);
					});
		}
	}

	private void supplyAppRemAffair(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
		// One bill id per record, so ids repeat when several records share a bill.
		List<Long> appRemIdList = Arrays.stream(appRemCollDOArr)
				.map(dy -> dy.getLong("appremid"))
				.collect(Collectors.toList());
		AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
		Map<Long, DynamicObject> map = appRemAffairsService.getAppRemAffairsWithAppRemBillIds(appRemIdList);
		// With no affairs found, every BO keeps a null affair record.
		if (MapUtils.isEmpty(map)) {
			return;
		}
		// For each bill id, only the first BO in the list with that id receives the affair record.
		// Other BOs of the same bill do not receive it.
		map.forEach((appRemId, appRemAffairDO) -> {
			appRemCollFinishBOList.stream()
					.filter(bo -> appRemId.longValue() == bo.getAppRemId())
					.findFirst()
					.ifPresent(bo -> bo.setAppRemAffairDO(appRemAffairDO));
		});
	}

	/**
	 * Only full-time main-post BOs take part, grouped by type. For each group a chain is linked in
	 * the order AppRemCollSupply, AppRemCollFromDBSupply, AppRemSupply, NullSupply, and the chain
	 * head is used to fill the counterpart side.
	 */
	private void supplyAppRemInfo(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
		// 过滤主岗专职岗位，按任免类型分组
		appRemCollFinishBOList.stream()
				.filter(bo -> HRStringUtils.equals(bo.getDyObj().getString("ismainpost"), "1"))
				.filter(bo -> bo.getDyObj().getLong("postype.id") == AppRemAffairsConstants.POSTYPE_FULLTIME_ID.longValue())
				.collect(Collectors.groupingBy(AppRemCollFinishBO::getAppRemTypeEnum))
				.forEach((appRemType, boList) -> {
					// 创建责任链
					SupplyAppRemInfo appRemCollSupply = new AppRemCollSupply(boList, appRemCollDOArr);
					SupplyAppRemInfo appRemCollFromDBSupply = new AppRemCollFromDBSupply(boList);
					appRemCollSupply.setNextSupply(appRemCollFromDBSupply);
					SupplyAppRemInfo appRemSupply = new AppRemSupply(boList);
					appRemCollFromDBSupply.setNextSupply(appRemSupply);
					SupplyAppRemInfo nullSupply = new NullSupply(boList);
					appRemSupply.setNextSupply(nullSupply);
					// 不需要走责任链
					AppRemCollSelfSupply appRemCollSelfSupply = new AppRemCollSelfSupply(boList, appRemCollDOArr);
					// 根据类型处理数据
					if (appRemType == AppRemTypeEnum.APPOINT) {
						// For appointments, the group's own details come from the self supplier
						// and the counterpart removal info comes from the chain. For removals the
						// roles swap. Groups of any other type are built but receive nothing.
						appRemCollSelfSupply.supplyAppointInfo();
						appRemCollSupply.supplyRemoveInfo();
					}
					if (appRemType == AppRemTypeEnum.REMOVE) {
						appRemCollSelfSupply.supplyRemoveInfo();
						appRemCollSupply.supplyAppointInfo();
					}
				});
	}
}
