/*
 * Persists statements for each organization. Each statement has a JSON "sql" object holding
 * select, from, join, where and groupBy parts, and the class turns these into DataSSBuilder
 * objects. sttmBuilder merges request parameters into a statement and saves it. sqlBuilder
 * rebuilds a builder recursively, following from and join values that are object ids to other
 * statements of the same organization. Cached statements in SqlSttmMamanger are evicted on this
 * node and, through a cluster message, on the other nodes, whose broadcast method handles that
 * message. removeStatement keeps any statement that another one still references, and cancels a
 * job keyed on the removed statement's generated SQL.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.cache.DataSSJobManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.dss.CloudOAuthApiDefinition;
import com.inet.xportal.nosql.web.dss.DataSSBuilder;
import com.inet.xportal.nosql.web.dss.DataSSProvider;
import com.inet.xportal.nosql.web.message.SStatementMessage;
import com.inet.xportal.nosql.web.model.DataSSStatement;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.json.JsonParamReader;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("DataSSStatementBO")
public class DataSSStatementBO extends MagicContentBO<DataSSStatement> implements BeanInitiateInvoke, BroadcastInvoke {

    /**
     * Returned by childrenConvertMap so that the "sql" member is handled as a JSONObject, which
     * the getSql().put/getString/getJSONObject calls below rely on.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        childrenConvert.put("sql", JSONObject.class);
    }

    @Inject
    public DataSSStatementBO(@ContentContext(context = "CloudFirm") MagicContentBF contentBF) {
        super(contentBF, "icloudplatform-datassstatement");
    }

    public DataSSStatement loadById(final String organId, final String uuid) {
        // Scoping by organId means a uuid belonging to another organization loads nothing.
        return this.load(((Query) new QueryImpl().field("organId").equal(organId)).field("_id").equal(BaseDBStore.getId(uuid)));
    }

    public DataSSStatement loadByName(final String organId, final String name) {
        return this.load(((Query) new QueryImpl().field("organId").equal(organId)).field("name").equal(name));
    }

    /**
     * A negative offset and a limit of zero or less are left unset, so query(org, -1, 0) returns
     * the organization's statements without paging.
     */
    public SearchDTO<DataSSStatement> query(final String organId, final int offset, final int limit) {
        final Query query = (Query) new QueryImpl().field("organId").equal(organId);
        if (offset >= 0) {
            query.offset(offset);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        return this.query((QueryImpl) query);
    }

    /**
     * Only parameters with a non-empty value change the statement; parts that are absent from
     * params keep their stored values. getSql() must already return a JSON object.
     */
    public DataSSStatement sttmBuilder(final DataSSStatement statement, final Map<String, Object> params) {

        final String role = XParamUtils.getString("role", params);
        if (StringUtils.hasLength(role)) {
            statement.setRole(role);
        }

        final String select = XParamUtils.getString("select", params);
        if (StringUtils.hasLength(select)) {
            // The select part is reset to an empty object before parsing, so earlier columns are
            // dropped. Each JSON object passed to jsonUpdate adds one column-to-alias entry, and
            // objects that lack either key are skipped.
            statement.getSql().put("select", new JSONObject());
            XParamUtils.getJsonParam(statement, select, new JsonParamReader<DataSSStatement>() {

                @Override
                protected void jsonUpdate(final DataSSStatement variableType, final JSONObject jsonObject) {

                    if (jsonObject.containsKey("column") && jsonObject.containsKey("alias")) {
                        variableType.getSql().getJSONObject("select").put(jsonObject.getString("column"), jsonObject.getString("alias"));
                    }
                }
            });
        }

        final String from = XParamUtils.getString("from", params);
        if (StringUtils.hasLength(from)) {
            statement.getSql().put("from", from);
        }

        final String join = XParamUtils.getString("join", params);
        if (StringUtils.hasLength(join)) {
            // The join target is stored even when the type is invalid. joinType, leftColumn and
            // rightColumn are written only when the type is recognised and both columns are
            // non-empty, and the type is stored uppercased, so "left" is saved as "LEFT".
            // Otherwise any of these three values stored earlier remain as they were.
            statement.getSql().put("join", join);

            final String joinType = XParamUtils.getString("joinType", params);
            if (StringUtils.hasLength(joinType) && DataSSBuilder.JoinType.matched(joinType)) {
                final String leftColumn = XParamUtils.getString("leftColumn", params);
                final String rightColumn = XParamUtils.getString("rightColumn", params);

                if (StringUtils.hasLength(leftColumn) && StringUtils.hasLength(rightColumn)) {
                    statement.getSql().put("joinType", joinType.toUpperCase());
                    statement.getSql().put("leftColumn", leftColumn);
                    statement.getSql().put("rightColumn", rightColumn);
                }
            }
        }

        final String where = XParamUtils.getString("where", params);
        if (StringUtils.hasLength(where)) {
            statement.getSql().put("where", where);
        }

        final String groupBy = XParamUtils.getString("groupBy", params);
        if (StringUtils.hasLength(groupBy)) {
            statement.getSql().put("groupBy", groupBy);
        }

        // Because statements can embed others by id through from or join, an update evicts the
        // cached entries of every statement in the organization. A new statement takes the uuid
        // returned by add, and no eviction happens.
        if (StringUtils.hasLength(statement.getUuid())) {
            this.update(statement.getUuid(), statement);
            this.broadcastInvoke(statement.getOrganId());
        } else {
            statement.setUuid(super.add(statement));
        }

        return statement;
    }

    /**
     * uuid may be either an object id or a statement name. The record is removed only when no
     * statement of the organization has sql.from or sql.join equal to its uuid. The loaded
     * statement is returned whether or not it was removed, and null is returned when nothing was
     * found.
     */
    public DataSSStatement removeStatement(final String organId, final String uuid) {
        final DataSSStatement statement = CommonUtil.isObjectId(uuid) ? this.loadById(organId, uuid) : this.loadByName(organId, uuid);
        if (statement != null && (this.count(((Query) new QueryImpl().field("organId").equal(organId)).field("sql.from").equal(statement.getUuid())) <= 0)
                && (this.count(((Query) new QueryImpl().field("organId").equal(organId)).field("sql.join").equal(statement.getUuid())) <= 0)) {
            // The builder is made before the record is deleted, so the job key can still be
            // derived from the statement's SQL text.
            final DataSSBuilder builder = this.sqlBuilder(statement);

            super.remove(statement.getUuid());
            CloudOAuthApiDefinition.SqlSttmMamanger.INSTANCE.sttm().removeItem(statement.getUuid());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(DataSSStatementBO.class, new SStatementMessage(Collections.singletonList(statement.getUuid()))));

            // The job key comes from the builder's string form; when DataSSJobManager holds a
            // message id for it, that job is cancelled through the data-service proxy.
            final String key = DataSSProvider.keyGenerator(builder.toString());
            if (DataSSJobManager.INSTANCE.job().contains(key)) {
                final String messageId = DataSSJobManager.INSTANCE.job().getItem(key);

                SiteProfileUtil.dssProxy().cancelJob(messageId);
            }
        }

        return statement;
    }

    public DataSSBuilder sqlBuilder(final String organId, final String uuid) {
        final DataSSStatement statement = CommonUtil.isObjectId(uuid) ? this.loadById(organId, uuid) : this.loadByName(organId, uuid);
        return this.sqlBuilder(statement);
    }

    /**
     * Returns null for a null statement. The builder is bound to a data source and database only
     * when the sql object has both "dbname" and "datass". Parts are applied in a fixed order:
     * select, from, join, where, groupBy.
     */
    public DataSSBuilder sqlBuilder(final DataSSStatement statement) {
        DataSSBuilder builder = null;

        if (statement != null) {
            if (statement.getSql().containsKey("dbname") && statement.getSql().containsKey("datass")) {
                final String dbName = statement.getSql().getString("dbname");
                final String dssName = statement.getSql().getString("datass");

                builder = new DataSSBuilder(dssName, dbName);
            } else {
                builder = new DataSSBuilder();
            }

            if (statement.getSql().containsKey("select")) {
                final JSONObject jsonObject = statement.getSql().getJSONObject("select");

                for (final Object key : jsonObject.keySet()) {
                    builder.select(key.toString(), jsonObject.get(key).toString());
                }
            }

            if (statement.getSql().containsKey("from")) {
                final String from = statement.getSql().getString("from");

                // An object-id value is taken as another statement of the same organization and
                // built recursively as a sub-query; any other value is passed through as a table
                // name.
                if (CommonUtil.isObjectId(from)) {
                    builder.from(this.sqlBuilder(this.loadById(statement.getOrganId(), from)));
                } else {
                    builder.from(from);
                }
            }

            if (statement.getSql().containsKey("join")) {
                final String join = statement.getSql().getString("join");

                // With a joinType, exactly one of INNER, LEFT, RIGHT or FULL is applied using the
                // stored column pair, and an unrecognised type adds no join. Without a joinType, a
                // plain join is added.
                if (statement.getSql().containsKey("joinType")) {

                    final String joinType = statement.getSql().getString("joinType");
                    final String leftColumn = statement.getSql().getString("leftColumn");
                    final String rightColumn = statement.getSql().getString("rightColumn");

                    if (DataSSBuilder.JoinType.INNER.name().equals(joinType)) {
                        if (CommonUtil.isObjectId(join)) {
                            builder.innerJoin(this.sqlBuilder(this.loadById(statement.getOrganId(), join)), leftColumn, rightColumn);
                        } else {
                            builder.innerJoin(join, leftColumn, rightColumn);
                        }
                    } else if (DataSSBuilder.JoinType.LEFT.name().equals(joinType)) {
                        if (CommonUtil.isObjectId(join)) {
                            builder.leftJoin(this.sqlBuilder(this.loadById(statement.getOrganId(), join)), leftColumn, rightColumn);
                        } else {
                            builder.leftJoin(join, leftColumn, rightColumn);
                        }
                    } else if (DataSSBuilder.JoinType.RIGHT.name().equals(joinType)) {
                        if (CommonUtil.isObjectId(join)) {
                            builder.rightJoin(this.sqlBuilder(this.loadById(statement.getOrganId(), join)), leftColumn, rightColumn);
                        } else {
                            builder.rightJoin(join, leftColumn, rightColumn);
                        }

                    } else if (DataSSBuilder.JoinType.FULL.name().equals(joinType)) {
                        if (CommonUtil.isObjectId(join)) {
                            builder.fullJoin(this.sqlBuilder(this.loadById(statement.getOrganId(), join)), leftColumn, rightColumn);
                        } else {
                            builder.fullJoin(join, leftColumn, rightColumn);
                        }
                    }
                } else {
                    if (CommonUtil.isObjectId(join)) {
                        builder.join(this.sqlBuilder(this.loadById(statement.getOrganId(), join)));
                    } else {
                        builder.join(join);
                    }
                }
            }

            if (statement.getSql().containsKey("where")) {
                builder.where(statement.getSql().getString("where"));
            }

            if (statement.getSql().containsKey("groupBy")) {
                builder.groupBy(statement.getSql().getString("groupBy"));
            }
        }

        return builder;
    }

    @Override
    protected Class<DataSSStatement> getClassConvetor() {
        return DataSSStatement.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    @Override
    public void init() {

        // These indexes serve loadByName and the sql.from reference count in removeStatement.
        this.ensureIndex("organId,name");
        this.ensureIndex("organId,sql.from");

    }

    /**
     * Its result is used as the list of statement uuids whose cache entries broadcastInvoke
     * evicts.
     */
    public List<String> sttmByOrganId(final String organId) {
        return this.distinct(new QueryImpl().field("organId").equal(organId));
    }

    /**
     * Evicts the entries on this node first, then sends the same uuids to the cluster; nothing is
     * sent when the organization has no statements.
     */
    private void broadcastInvoke(final String organId) {
        final List<String> uuids = this.sttmByOrganId(organId);

        if (!CollectionUtils.isEmpty(uuids)) {
            for (final String uuid : uuids) {
                CloudOAuthApiDefinition.SqlSttmMamanger.INSTANCE.sttm().removeItem(uuid);
            }

            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(DataSSStatementBO.class, new SStatementMessage(uuids)));
        }
    }

    @Override
    public void broadcast(final Object message) {
        if (message != null && message instanceof SStatementMessage) {
            for (final String uuid : ((SStatementMessage) message).getUuids()) {
                CloudOAuthApiDefinition.SqlSttmMamanger.INSTANCE.sttm().removeItem(uuid);
            }
        }
    }
}
