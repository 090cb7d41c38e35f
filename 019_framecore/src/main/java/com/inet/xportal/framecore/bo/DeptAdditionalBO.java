/*
 * Keeps per-organ department extras in the "expway-dept-additional" store, including a list of
 * appointment schedules. childrenConvert maps that "appointments" field to AppointmentSchedule and
 * is handed to the base store through childrenConvertMap. Lookup and removal go by organId rather
 * than by record id. loadAddOrganId returns the stored record when one exists. Otherwise it
 * creates one with a single default schedule, saves it, and returns it carrying the new uuid.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.framecore.data.AppointmentSchedule;
import com.inet.xportal.framecore.model.DeptAdditional;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 附加部门信息维护服务<br>
 */
@Named("DeptAdditionalBO")
public class DeptAdditionalBO extends MagicContentBO<DeptAdditional> {

    /** 附加预约时间段 */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        // Element class for the "appointments" field.
        childrenConvert.put("appointments", AppointmentSchedule.class);
    }

    /**
     * 附加部门信息维护服务
     */
    @Inject
    protected DeptAdditionalBO(MagicContentBF magicContentBF) {
        super(magicContentBF, "expway-dept-additional");
    }

    /**
     * 新增部门信息
     */
    public String add(DeptAdditional model) throws WebOSBOException {
        // Passes "organId" as the field argument of the inherited add.
        return super.add(model, "organId");
    }

    /**
     * 根据ORGANID删除 （非主键）
     *
     * @param organId 机构ID
     * @throws WebOSBOException
     */
    public void removeByOrganId(String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        // Removes every record whose organId matches, not just one.
        super.remove(query);
    }

    /**
     * 根据部门ID查询
     *
     * @param organId 机构ID
     * @return 部门信息
     * @throws WebOSBOException
     */
    public DeptAdditional loadByOrganId(String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        // Returns a single record for the organ.
        return super.load(query);
    }

    /**
     * 根据ORGANID 查询，并且新增 DeptAdditional
     *
     * @param organId 机构ID
     * @return 部门信息
     * @throws WebOSBOException
     */
    public DeptAdditional loadAddOrganId(String organId) throws WebOSBOException {
        DeptAdditional dept = loadByOrganId(organId);
        if (dept == null) {
            dept = new DeptAdditional();
            dept.setOrganId(organId);
            // 默认
            AppointmentSchedule schedule = new AppointmentSchedule();
            // The default schedule takes its time range from the worktime of a new, otherwise
            // empty DeptAdditional.
            schedule.setSchedule(dept.getWorktime());
            // Six day values, 2 through 7; the display string below lists the same values and must
            // be kept in step with this array.
            schedule.setDayofweek(new int[] { 2, 3, 4, 5, 6, 7 });
            schedule.setDayofweekDisplay("2,3,4,5,6,7");
            dept.getAppointments().add(schedule);
            // The uuid returned by the base add is stored on the object, so callers get a record
            // they can update by id right away.
            dept.setUuid(super.add(dept));
        }
        return dept;
    }

    /**
     * @see com.inet.xportal.xdb.business.BaseDBStore#getClassConvetor()
     */
    @Override
    protected Class<DeptAdditional> getClassConvetor() {
        return DeptAdditional.class;
    }

    /**
     * 子类
     *
     * @see com.inet.xportal.xdb.business.BaseDBStore#childrenConvertMap()
     */
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        // Supplies the appointments mapping declared above.
        return childrenConvert;
    }

}
