/*
 * Base class for hourly usage counters keyed by module, time fields and one subclass-defined key
 * field. add acts as an increment: it finds the row for the same key, module, hour, day and year
 * and raises its count, or stores a new row with a count of 1. groupByKey and query filter a year
 * by a range of months, weeks or days and sum the counts per time bucket. groupByKey also groups
 * and can filter by the key field.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.data.ModuleUsageDTO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicBaseContent;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import org.apache.shiro.util.StringUtils;

public abstract class ModuleUsageBase<T extends ModuleUsageDTO> extends MagicBaseContent<T> {

  protected ModuleUsageBase(MagicContentBF bf, String collection) {
    super(bf, collection);
  }

  /**
   * Name of the stored field that tells one counted owner from another.
   */
  protected abstract String fieldName();

  /**
   * Returns the value of that field on a DTO, used to find the existing counter row in add.
   */
  protected abstract String getFieldValue(T dto);

  @Override
  public String add(T t) throws WebOSBOException {
    // Month and week are not part of the match, so hour, day and year together identify a row's
    // time slot.
    QueryImpl query = ((Query) ((Query) ((Query) ((Query) new QueryImpl()
            .field(fieldName()).equal(getFieldValue(t)))
            .field("module").equal(t.getModule()))
            .field("hour").equal(t.getHour()))
            .field("day").equal(t.getDay()))
            .field("year").equal(t.getYear());
    ModuleUsageDTO target = super.load(query);
    if (target != null) {
      // Each call adds one, whatever count the incoming object carries.
      target.setCount(target.getCount() + 1);
      super.update(target.getUuid(), (T) target);
      return target.getUuid();
    } else {
      // A new row starts at 1 regardless of the count set on the argument.
      t.setCount(1);
      return super.add(t);
    }
  }

  public SearchDTO<T> groupByKey(String field, String module, int granularity, int year, int start, int end) {
    // The year filter is always applied. An empty module or key value adds no filter of its own.
    Query query = (Query) new QueryImpl().field("year").equal(year);
    if (StringUtils.hasLength(module)) {
      query.field("module").equal(module);
    }
    if (StringUtils.hasLength(field)) {
      query.field(fieldName()).equal(field);
    }

    // Granularity 0 selects months start to end, both included, and sums counts per key, month and
    // week. For example, start 1 and end 3 covers the first quarter.
    if (granularity == 0) {
      ((Query) ((Query) query.field("month").greaterThanOrEq(start)).field("month").lessThanOrEq(end))
              .projection(new String[]{fieldName(), "month", "week", "count"})
              .group(GroupOperator.FIRST, new String[]{fieldName(), "month", "week"})
              .group(GroupOperator.SUM, false, new String[]{"count"});
    } else if (granularity == 2) {
      ((Query) ((Query) query.field("day").greaterThanOrEq(start)).field("day").lessThanOrEq(end))
              .projection(new String[]{fieldName(), "day", "hour", "count"})
              .group(GroupOperator.FIRST, new String[]{fieldName(), "day", "hour"})
              .group(GroupOperator.SUM, false, new String[]{"count"});
    } else {
      ((Query) ((Query) query.field("week").greaterThanOrEq(start)).field("week").lessThanOrEq(end))
              .projection(new String[]{fieldName(), "week", "day", "count"})
              .group(GroupOperator.FIRST, new String[]{fieldName(), "week", "day"})
              .group(GroupOperator.SUM, false, new String[]{"count"});
    }

    return super.query((QueryImpl) query);
  }

  public SearchDTO<T> query(String module, int granularity, int year, int start, int end) {
    Query query = (Query) new QueryImpl().field("year").equal(year);
    if (StringUtils.hasLength(module)) {
      query.field("module").equal(module);
    }

    // Same ranges and granularity values as groupByKey, but without the key field, so counts are
    // summed across all owners in each time bucket.
    if (granularity == 0) {
      ((Query) ((Query) query.field("month").greaterThanOrEq(start)).field("month").lessThanOrEq(end))
              .projection(new String[]{"month", "week", "count"})
              .group(GroupOperator.FIRST, new String[]{"month", "week"})
              .group(GroupOperator.SUM, false, new String[]{"count"});
    } else if (granularity == 2) {
      ((Query) ((Query) query.field("day").greaterThanOrEq(start)).field("day").lessThanOrEq(end))
              .projection(new String[]{"day", "hour", "count"})
              .group(GroupOperator.FIRST, new String[]{"day", "hour"})
              .group(GroupOperator.SUM, false, new String[]{"count"});
    } else {
      ((Query) ((Query) query.field("week").greaterThanOrEq(start)).field("week").lessThanOrEq(end))
              .projection(new String[]{"week", "day", "count"})
              .group(GroupOperator.FIRST, new String[]{"week", "day"})
              .group(GroupOperator.SUM, false, new String[]{"count"});
    }

    return super.query((QueryImpl) query);
  }

}
