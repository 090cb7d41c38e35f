/*
 * Keeps branch and department (outlet) records for each organisation in the
 * "icloudplatform-firmoutlet" collection of the CloudMngm context. outletRegister drives most
 * writes: with no outletCode in the map it builds a new outlet and fills gaps from the company's
 * FirmInformation, geocoding the address when no valid coordinate pair is passed; with an
 * outletCode it loads that outlet and overwrites only the fields that carry values. loadByCode,
 * keyed on organId plus outletCode, is the lookup shared by registration, unregistration and
 * desktop. The children map tells the base class which types to use for the nested themes and
 * desktop values.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmOutlet;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.AddressDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.AddressGeoUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("FirmOutletBO")
public class FirmOutletBO extends MagicContentBO<FirmOutlet> implements BeanInitiateInvoke {

	@Inject
	protected FirmOutletBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "icloudplatform-firmoutlet");
	}

	/**
	 * Passed to the base class through childrenConvertMap: entries under themes are converted as
	 * PairValueGroup, the desktop value as JSONObject.
	 */
	private static final Map<String, Class<?>> children = new HashMap<>();

	static {
		children.put("themes", PairValueGroup.class);
		children.put("desktop", JSONObject.class);
	}

	/**
	 * Bỏ đăng ký thông tin chi nhánh, phòng ban
	 * 
	 * @param organId
	 * @param outletCode
	 */
	public FirmOutlet outletUnregister(String organId, String outletCode) {

		// The loaded record is returned even after removal, so the caller still gets the removed
		// outlet's data; null means nothing matched and nothing was removed.
		FirmOutlet firm = this.loadByCode(organId, outletCode);
		if (firm != null) {
			// remove data
			super.remove(firm.getUuid());
		}
		return firm;
	}

	/**
	 * Đăng ký thông tin chi nhánh, phòng ban
	 * 
	 * @param info:      thông tin công ty
	 * @param coordinate : hệ tọa độ
	 * @param address:   địa chỉ, tổ chức dịch vụ
	 * @param map        : thông tin chi tiết chi nhánh
	 */
	public FirmOutlet outletRegister(FirmInformation info, double[] coordinate, List<String> industry,
			AddressDTO address, Map<String, Object> map) {
		// With empty serviceId and theme, a new outlet gets an empty serviceID and no theme entry,
		// while an update leaves both stored values untouched.
		return this.outletRegister(info, "", "", coordinate, industry, address, map);
	}

	public FirmOutlet outletRegister(FirmInformation info, String serviceId, String theme, double[] coordinate,
			List<String> industry, AddressDTO address, Map<String, Object> map) {

		String outletCode = XParamUtils.getString("outletCode", map);
		// The third argument is the fallback, so name, language, phone, weekDay and dayHour
		// default to the company's values, while fullname defaults to empty and serviceTime to 0,
		// which the checks below treat as not given.
		String name = XParamUtils.getString("name", map, info.getOrgName());

		String languageUsed = XParamUtils.getString("languageUsed", map, info.getLanguageUsed());
		String fullname = XParamUtils.getString("fullname", map, "");// tên người đại diện công ty
		String phone = XParamUtils.getString("phone", map, info.getPhone());// điện thoại liên hệ:

		long serviceTime = XParamUtils.getLong("serviceTime", map, 0L);// thời gian làm việc trong tuần
		String weekDay = XParamUtils.getString("weekDay", map, info.getWeekDay());// các ngày làm việc trong tuần
		String dayHour = XParamUtils.getString("dayHour", map, info.getDayHour());// Giờ làm việc hằng ngày

		// An empty outletCode selects the create branch; a given code selects update, and a code
		// with no stored outlet returns null without creating anything.
		if (!StringUtils.hasLength(outletCode)) {
			// Thêm 1 chi nhánh, phòng ban, bộ phận
			outletCode = StringUUID.uniqueToken();
			FirmOutlet firm = new FirmOutlet();
			firm.setOrganId(info.getOrganId());
			firm.setServiceID(serviceId);

			// languageUsed already falls back to the company language; this else covers an empty
			// value supplied in the map.
			if (StringUtils.hasLength(languageUsed)) {
				firm.setLanguageUsed(languageUsed);
			} else {
				firm.setLanguageUsed(info.getLanguageUsed());
			}

			if (StringUtils.hasLength(fullname))
				firm.setFullname(fullname);
			if (StringUtils.hasLength(phone))
				firm.setPhone(phone);
			if (serviceTime > 0)
				firm.setServiceTime(serviceTime);
			if (StringUtils.hasLength(weekDay))
				firm.setWeekDay(weekDay);
			if (StringUtils.hasLength(dayHour))
				firm.setDayHour(dayHour);

			if (StringUtils.hasLength(theme)) {
				// serviceID was set just above, so the pair carries the serviceId passed in and
				// the theme as both of its other values.
				PairValueGroup pair = new PairValueGroup(firm.getServiceID(), theme, theme);
				firm.getThemes().add(pair);
			}

			// Tên đơn vị
			firm.setName(name);
			firm.setOutletCode(outletCode);

			if (address == null)
				address = info.address();// sử dụng thông tin địa chỉ của company
			// A two-element array is used as given; otherwise the full address is geocoded, and if
			// that yields no two-element result the company coordinate is used. For example, a
			// null coordinate and an address with an empty full address skip geocoding and end
			// with info.getCoordinate().
			if (coordinate == null || coordinate.length != 2) {
				// Tìm kiếm hệ tọa độ
				if (StringUtils.hasLength(address.fullAddress())) {
					coordinate = AddressGeoUtil.address2Geometry(address.fullAddress());
				}
				if (coordinate != null && coordinate.length == 2)
					firm.setCoordinate(coordinate);
				else
					firm.setCoordinate(info.getCoordinate());
			} else {
				firm.setCoordinate(coordinate);
			}
			firm.copyAddress(address);
			// tìm kiếm lĩnh vực hoạt động
			if (CollectionUtils.isEmpty(industry) && StringUtils.hasLength(info.getIndustry())) {
				industry = CollectionUtils.asList(info.getIndustry());
			}
			if (!CollectionUtils.isEmpty(industry))
				firm.setIndustry(industry);

			// The id returned by add is written back so callers can update or remove this outlet
			// by uuid.
			String uuid = super.add(firm);
			firm.setUuid(uuid);
			return firm;
		}
		// Update bản ghi
		FirmOutlet firm = this.loadByCode(info.getOrganId(), outletCode);
		if (firm != null) {
			if (StringUtils.hasLength(name))
				firm.setName(name);
			if (StringUtils.hasLength(serviceId))
				firm.setServiceID(serviceId);

			if (StringUtils.hasLength(theme)) {
				PairValueGroup pair = new PairValueGroup(firm.getServiceID(), theme, theme);
				// The contains check keeps the same theme for the same service from being added
				// twice when an outlet is registered again.
				if (!firm.getThemes().contains(pair))
					firm.getThemes().add(pair);
			}
			if (StringUtils.hasLength(languageUsed))
				firm.setLanguageUsed(languageUsed);
			if (StringUtils.hasLength(fullname))
				firm.setFullname(fullname);
			if (StringUtils.hasLength(phone))
				firm.setPhone(phone);
			if (serviceTime > 0)
				firm.setServiceTime(serviceTime);
			if (StringUtils.hasLength(weekDay))
				firm.setWeekDay(weekDay);
			if (StringUtils.hasLength(dayHour))
				firm.setDayHour(dayHour);
			// Unlike creation, there is no fallback to the company address and no new geocoding
			// here, so the stored coordinate stays as it was.
			if (address != null && StringUtils.hasLength(address.fullAddress())) {
				firm.copyAddress(address);
			}
			// tìm kiếm lĩnh vực hoạt động
			if (!CollectionUtils.isEmpty(industry))
				firm.setIndustry(industry);

			super.update(firm.getUuid(), firm);
		}
		return firm;
	}

	/**
	 * Trả về cấu hình desktop:
	 * 
	 * @param organId
	 * @param outletCode
	 * @return
	 */
	public JSONObject desktop(String organId, String outletCode) {
		FirmOutlet firm = this.loadByCode(organId, outletCode);
		// An unknown outlet yields an empty JSONObject, never null.
		return firm == null ? new JSONObject() : firm.getDesktop();
	}

	public FirmOutlet loadByCode(String organId, String outletCode) {
		Query query = new QueryImpl().field("organId").equal(organId).field("outletCode").equal(outletCode);
		return super.load((QueryImpl<JSONDB>) query);
	}

	/**
	 * Liệt kê chi nhánh, phòng ban
	 * 
	 * @param organId
	 * @return
	 */
	public List<String> outlets(String organId) {
		Query query = new QueryImpl().field("organId").equal(organId);
		// Each outlet code appears once in the result.
		return super.distinct("outletCode", (QueryImpl<JSONDB>) query);
	}

	public SearchDTO<FirmOutlet> query(String organId) {
		// An empty serviceId and a limit of 0 mean no service filter and no limit; skip 0 still
		// sets an offset of 0.
		return this.query(organId, "", 0, 0);
	}

	public SearchDTO<FirmOutlet> query(String organId, String serviceId, int skip, int limit) {
		Query q = new QueryImpl().field("organId").equal(organId);
		if (StringUtils.hasLength(serviceId)) {
			q.field("serviceID").equal(serviceId);
		}
		// A negative skip leaves the offset unset, and a limit of 0 or less leaves the result
		// unlimited.
		if (skip >= 0)
			q.offset(skip);
		if (limit > 0)
			q.limit(limit);
		return super.query((QueryImpl<JSONDB>) q);
	}

	@ActionDependAnnotation(type = "firmReplaceOrganId")
	public void replaceOrganId(String oldOrganId, String newOrganId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(oldOrganId);
		UpdateImpl update = (UpdateImpl) new UpdateImpl().set("organId", newOrganId);
		super.update((UpdateImpl<JSONDB>) update, (QueryImpl<JSONDB>) query);
	}

	@ActionDependAnnotation(type = "firmRemoveOrganId")
	public void removeOrganId(String organId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(organId);
		super.remove((QueryImpl<JSONDB>) query);
	}

	@Override
	public void init() {
		// These indexes match the loadByCode and query filters, plus industry.
		super.ensureIndex("organId,outletCode");
		super.ensureIndex("organId,serviceID");
		super.ensureIndex("industry");
	}

	@Override
	protected Class<FirmOutlet> getClassConvetor() {
		return FirmOutlet.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return children;
	}

}
