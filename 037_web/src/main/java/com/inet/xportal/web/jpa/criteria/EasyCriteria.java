/*
 * Builds two JPA Criteria queries over one root entity from a single chain of calls: a result
 * query of type S, and a Long count query held in a private twin instance with its own builder and
 * root. Joins, groupings and restrictions made through these methods are rebuilt on the twin
 * wherever their parts have a twin. Two maps keyed by object identity link each main Join or
 * Predicate to its twin counterpart, so later nested joins, compound predicates, HAVING and
 * grouping can find it. Uppercase methods append restrictions to condition lists on both sides,
 * while lowercase methods only return a predicate and record its twin. QUERY and COUNT then write
 * those lists into each query's WHERE clause. Joins and predicates built outside these methods
 * have no twin, so whatever is derived from them reaches only the main query.
 */
package com.inet.xportal.web.jpa.criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CollectionJoin;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;
import javax.persistence.criteria.SetJoin;

/**
 * This class makes Criteria API more easy to use.
 *
 * @param <S> the type of the selected result object
 * @param <R> the type of the query root object
 */
public final class EasyCriteria<S, R> {

    /**
     * Builder obtained from the entity manager; the twin holds its own, and twin predicates are
     * always built with the twin's builder so they belong to the count query.
     */
    private final CriteriaBuilder crBuilder;
    /**
     * The query being assembled. SELECT, PROJECTION, GROUPBY, HAVING and DISTINCT change it at
     * once, while conditions and orders reach it only when QUERY runs (or COUNT, for the twin).
     */
    private final CriteriaQuery<S> crQuery;
    /**
     * Root created by this instance's own from() call. Paths taken from it belong to this query,
     * which is why the twin resolves attribute names again against its own root instead of reusing
     * these paths.
     */
    protected final Root<R> root;

    /**
     * Restrictions appended by the uppercase methods, in call order. QUERY combines all of them
     * with AND or OR, and nothing removes an entry, so a later QUERY call still includes every
     * earlier restriction.
     */
    protected final List<Predicate> conditions = new ArrayList<>();
    /**
     * Orderings queued by ORDERBY. They are applied to the main query only in QUERY and are never
     * copied to the count twin.
     */
    protected final List<Order> orders = new ArrayList<>();

    // result type, used by PROJECTION
    private Class<S> selectionClazz;
    
    /**
     * Set once a grouping with at least one expression has been applied to the main query, and
     * never reset afterwards; exposed through isGroupEnabled.
     */
    private boolean groupEnabled = false;

    /**
     * easyCount is the count-Query that will be calculated together with this
     * criteria.
     */
    private EasyCriteria<Long, R> easyCount = null;

    // The following mappings are used by the easyCount. They map the (root)
    // Join, Predicate Objects of this criteria to the Objects of the same
    // meaning by the easyCount Query. These identical Objects are created by
    // calling the same methods under the same circumstances. Note that it is
    // not allowed to use the same Object with more than one EasyCriteria.
    // Additionally, the same Predicate or Join Objects of this
    // criteria MUST NOT be used with more than one EasyCriteria.
    private Map<Integer, Join<?, ?>> joins = new HashMap<>();
    /**
     * Keys are identity hash codes of main-query predicates built by the lowercase helpers and by
     * and/or; values are the same restriction rebuilt on the twin. HAVING, AND, OR and the
     * compound helpers look their arguments up here, so a predicate built directly with
     * getBuilder() has no entry and is dropped on the count side.
     */
    private Map<Integer, Predicate> predicates = new HashMap<>();

    /**
     * Creates an easy criteria (which will lead to a double query considering
     * the count-query).
     * <p>
     * For information on the class params see
     * <a href="http://docs.oracle.com/javaee/6/api/javax/persistence/criteria/CriteriaQuery.html">Link</a>.
     *
     * @param manager za EntityManager
     * @param selectionClazz The type of the selected result object.
     * @param rootClass The type of the query root object.
     */
    public EasyCriteria(EntityManager manager, Class<S> selectionClazz, Class<R> rootClass) {
        this.crBuilder = manager.getCriteriaBuilder();
        // createQuery fixes S as the result type; the twin is created with Long so that COUNT can
        // later select a count expression on it.
        this.crQuery = crBuilder.createQuery(selectionClazz);
        this.root = crQuery.from(rootClass);
        this.selectionClazz = selectionClazz;
        // The twin is built with the count flag set, so its easyCount stays null. The mirroring
        // branches test that null to tell the main criteria from the twin, so the twin never tries
        // to mirror into a further query.
        this.easyCount = new EasyCriteria<>(manager, Long.class, rootClass, true);
    }

    /**
     * This constructor creates the count-Object of this postvious created
     * EasyCriteria.
     */
    private EasyCriteria(EntityManager manager, Class<S> selectionClazz, Class<R> rootClass, boolean isCount) {
        this.crBuilder = manager.getCriteriaBuilder();
        this.crQuery = crBuilder.createQuery(selectionClazz);
        this.root = crQuery.from(rootClass);
        this.selectionClazz = selectionClazz;
        // The public constructor, the only caller, passes true, so a twin never builds a twin of
        // its own.
        if (!isCount) {
            this.easyCount = new EasyCriteria<>(manager, Long.class, rootClass);
        }
    }

    /**
     * Exposes the main query's builder. Predicates built with it directly are not recorded in the
     * predicates map, so they have no counterpart in the count query.
     */
    public CriteriaBuilder getBuilder() {
        return crBuilder;
    }

    /**
     * Returns the main query as it currently stands; the accumulated conditions and orderings are
     * absent until QUERY has run.
     */
    public CriteriaQuery<S> getQuery() {
        return crQuery;
    }

    /**
     * Inner join from the root. The returned Join is registered with a twin, so it can be passed
     * to the join-aware helpers and still reach the count query.
     */
    public <X> Join<R, X> JOIN(String attributeName) {
        return JOIN(attributeName, JoinType.INNER);
    }

    /**
     * Joins a root attribute with the given join type. On the main criteria it also builds the
     * same join on the twin root and stores it under the identity of the returned object; on the
     * twin itself nothing is recorded.
     */
    public <X> Join<R, X> JOIN(String attributeName, JoinType joinType) {
        // The main join is created first because its identity serves as the key for the twin join
        // built right after.
        Join<R, X> join = root.join(attributeName, joinType);
        if (easyCount != null) {
            joins.put(getIdentity(join), easyCount.root.join(attributeName, joinType));
        }
        return join;
    }

    /**
     * Like JOIN, but yields a SetJoin for a Set-valued attribute; defaults to an inner join.
     */
    public <X> SetJoin<R, X> JOINSET(String attributeName) {
        return JOINSET(attributeName, JoinType.INNER);
    }

    public <X> SetJoin<R, X> JOINSET(String attributeName, JoinType joinType) {
        SetJoin<R, X> join = root.joinSet(attributeName, joinType);
        if (easyCount != null) {
            // Stored in the same joins map as plain joins, so a SetJoin can later serve as a
            // parent for nested joins or for the join-aware helpers.
            joins.put(getIdentity(join), easyCount.root.joinSet(attributeName, joinType));
        }
        return join;
    }

    /**
     * Collection-valued counterpart of JOINSET, mirrored the same way through the joins map.
     */
    public <X> CollectionJoin<R, X> JOINCOL(String attributeName) {
        return JOINCOL(attributeName, JoinType.INNER);
    }

    public <X> CollectionJoin<R, X> JOINCOL(String attributeName, JoinType joinType) {
        CollectionJoin<R, X> join = root.joinCollection(attributeName, joinType);
        if (easyCount != null) {
            joins.put(getIdentity(join), easyCount.root.joinCollection(attributeName, joinType));
        }
        return join;
    }

    public <X, Y, Z> Join<Y, Z> JOIN(Join<X, Y> jParent, String attributeName) {
        return JOIN(jParent, attributeName, JoinType.INNER);
    }

    /**
     * Joins from an existing join, and builds the twin join from the parent's twin. For a =
     * JOIN("orders") followed by b = JOIN(a, "lines"), b is mirrored from a's twin. A parent made
     * straight on getQuery()'s root has no entry, so b stays unmirrored, and so does every
     * restriction later placed on b.
     */
    public <X, Y, Z> Join<Y, Z> JOIN(Join<X, Y> jParent, String attributeName, JoinType joinType) {
        Join<Y, Z> join = jParent.join(attributeName, joinType);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            // The lookup uses identity, so the exact parent instance returned earlier must be
            // passed; an equal-looking join created separately has a different key.
            if (joins.containsKey(jParentHash)) {
                joins.put(getIdentity(join), joins.get(jParentHash).join(attributeName, joinType));
            }
        }
        return join;
    }

    public <X, Y, Z> SetJoin<Y, Z> JOINSET(Join<X, Y> jParent, String attributeName) {
        return JOINSET(jParent, attributeName, JoinType.INNER);
    }

    /**
     * Nested SetJoin, mirrored only when the parent has a twin join, exactly as in the nested JOIN
     * overload.
     */
    public <X, Y, Z> SetJoin<Y, Z> JOINSET(Join<X, Y> jParent, String attributeName, JoinType joinType) {
        SetJoin<Y, Z> join = jParent.joinSet(attributeName, joinType);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                joins.put(getIdentity(join), joins.get(jParentHash).joinSet(attributeName, joinType));
            }
        }
        return join;
    }

    public <X, Y, Z> CollectionJoin<Y, Z> JOINCOL(Join<X, Y> jParent, String attributeName) {
        return JOINCOL(jParent, attributeName, JoinType.INNER);
    }

    /**
     * Nested CollectionJoin, under the same rule: no registered parent means no twin join and no
     * entry for the result.
     */
    public <X, Y, Z> CollectionJoin<Y, Z> JOINCOL(Join<X, Y> jParent, String attributeName, JoinType joinType) {
        CollectionJoin<Y, Z> join = jParent.joinCollection(attributeName, joinType);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                joins.put(getIdentity(join), joins.get(jParentHash).joinCollection(attributeName, joinType));
            }
        }
        return join;
    }

    /**
     * Sets the main query's selection only. The count twin's selection is chosen later by COUNT,
     * so this never affects counting.
     */
    public <M extends S> EasyCriteria<S, R> SELECT(Selection<M> selection) {
        getQuery().select(selection);
        return this;
    }

    /**
     * Selects a constructor expression: each result row becomes a new S built from the selections
     * in the given order. S therefore needs a constructor whose parameter types match them; for
     * example, PROJECTION(get("id"), get("name")) needs a constructor taking the id and name types
     * in that order. The count twin is not touched.
     */
    public EasyCriteria<S, R> PROJECTION(Selection<?>... selections) {
        // builds selectionClazz instances from the given selections
        getQuery().select(getBuilder().construct(this.selectionClazz, selections));
        return this;
    }

    /**
     * Groups both queries by one root attribute and always marks grouping as enabled.
     * CriteriaQuery.groupBy replaces any earlier grouping, so successive GROUPBY calls do not add
     * up; the last one wins on each query. With grouping on, the count query yields one count per
     * group rather than one total.
     */
    public EasyCriteria<S, R> GROUPBY(String attributeName) {
        getQuery().groupBy(get(attributeName));
        groupEnabled = true;
        if (easyCount != null) {
            // The name is resolved again on the twin root, because a path from the main root
            // belongs to the main query.
            easyCount.getQuery().groupBy(easyCount.get(attributeName));
        }
        return this;
    }

    /**
     * Groups by several root attributes at once. An empty array changes neither query and leaves
     * the flag as it was, while one or more names replace the current grouping on both sides.
     */
    public EasyCriteria<S, R> GROUPBY(String... attributeNames) {
        List<Expression<?>> expressions = new ArrayList<>();
        for (String attributeName : attributeNames) {
            expressions.add(get(attributeName));
        }
        if (!expressions.isEmpty()) {
            getQuery().groupBy(expressions);
            groupEnabled = true;
        }
        // Rebuilt from the names rather than copied, so the twin groups by paths of its own root;
        // each name resolves on both roots, so both lists get the same length.
        if (easyCount != null) {
            expressions = new ArrayList<>();
            for (String attributeName : attributeNames) {
                expressions.add(easyCount.get(attributeName));
            }
            if (!expressions.isEmpty()) {
                easyCount.getQuery().groupBy(expressions);
            }
        }
        return this;
    }

    /**
     * Each varargs entry is either {attributeName} for a root attribute or {join, attributeName}
     * for an attribute of a join. Null and empty entries are skipped, and elements beyond the
     * second are ignored. For example, GROUPBY(new Object[]{"status"}, new Object[]{j, "name"})
     * groups the main query by root.status and then j.name.
     */
    public EasyCriteria<S, R> GROUPBY(Object[]... attrListArray) {
        List<Expression<?>> expressions = new ArrayList<>();
        for (Object[] attrList : attrListArray) {
            if (attrList != null && attrList.length > 0) {
                if (attrList.length == 1) {
                    expressions.add(get((String) attrList[0]));
                } else {
                    // Unchecked casts: the first element must be a Join and the second a String.
                    // Otherwise a ClassCastException is thrown here, before any grouping has been
                    // applied to either query.
                    expressions.add(((Join<R, ?>) attrList[0]).get((String) attrList[1]));
                }
            }
        }
        if (!expressions.isEmpty()) {
            getQuery().groupBy(expressions);
            groupEnabled = true;
        }
        if (easyCount != null) {
            expressions = new ArrayList<>();
            for (Object[] attrList : attrListArray) {
                if (attrList != null && attrList.length > 0) {
                    if (attrList.length == 1) {
                        expressions.add(easyCount.get((String) attrList[0]));
                    } else {
                        // A join entry reaches the twin only if that join has a twin. In the
                        // example above, an unregistered j leaves the count query grouped by
                        // status alone.
                        int joinHash = getIdentity((Join<R, ?>) attrList[0]);
                        if (joins.containsKey(joinHash)) {
                            expressions.add(((Join<R, ?>) joins.get(joinHash)).get((String) attrList[1]));
                        }
                    }
                }
            }
            // If every entry was skipped on the twin side, the twin keeps whatever grouping it had
            // before.
            if (!expressions.isEmpty()) {
                easyCount.getQuery().groupBy(expressions);
            }
        }
        return this;
    }

    /**
     * Sets the HAVING restriction of the main query, replacing any earlier one; a null or empty
     * array changes neither query.
     */
    public EasyCriteria<S, R> HAVING(Predicate... restrictions) {
        if (restrictions != null && restrictions.length > 0) {
            getQuery().having(restrictions);
            if (easyCount != null) {
                List<Predicate> easyPredicates = new ArrayList<>();
                for (Predicate predicate : restrictions) {
                    int predicateHash = getIdentity(predicate);
                    // Only predicates with a recorded twin are carried over, so the twin HAVING
                    // may hold fewer terms; CriteriaQuery.having combines the given terms with
                    // AND.
                    if (predicates.containsKey(predicateHash)) {
                        easyPredicates.add(predicates.get(predicateHash));
                    }
                }
                // When none of the given predicates has a twin, the count query keeps whatever
                // HAVING it had before.
                if (!easyPredicates.isEmpty()) {
                    easyCount.getQuery().having(easyPredicates.toArray(new Predicate[0]));
                }
            }
        }
        return this;
    }

    /**
     * Appends ready-made orderings in the given order; they take effect only when QUERY runs.
     */
    public EasyCriteria<S, R> ORDERBY(Order... ords) {
        for (Order order : ords) {
            orders.add(order);
        }
        return this;
    }

    /**
     * Adds the OrderBy attribute
     */
    public EasyCriteria<S, R> ORDERBY(String attributeName, boolean ascending) {
        // Orderings are appended, not replaced, so ORDERBY("name", true) followed by ORDERBY("id",
        // false) sorts by name ascending and then by id descending.
        if (ascending) {
            orders.add(getBuilder().asc(get(attributeName)));
        } else {
            orders.add(getBuilder().desc(get(attributeName)));
        }
        return this;
    }

    /**
     * Adds an ascending ordering for each name in turn; a null or empty array leaves the list
     * unchanged.
     */
    public EasyCriteria<S, R> ORDERBY(String... names) {
        if (names != null && names.length > 0) {
            for (String name : names) {
                orders.add(getBuilder().asc(get(name)));
            }
        }
        return this;
    }

    /**
     * Applies one direction to every name; for example, ORDERBY(false, "a", "b") adds a descending
     * and then b descending.
     */
    public EasyCriteria<S, R> ORDERBY(boolean ascending, String... names) {
        if (names != null && names.length > 0) {
            for (String name : names) {
                if (ascending) {
                    orders.add(getBuilder().asc(get(name)));
                } else {
                    orders.add(getBuilder().desc(get(name)));
                }
            }
        }
        return this;
    }

    /**
     * Conjunction (AND) all previously added restrictions.
     */
    public CriteriaQuery<S> QUERY() {
        return QUERY(true);
    }

    /**
     * Selects conjunctive or disjunction (OR) of previously added restrictions.
     */
    public CriteriaQuery<S> QUERY(boolean conjunctive) {
        // Writes the accumulated conditions into WHERE, replacing any earlier WHERE, so calling
        // QUERY again after more restrictions rebuilds the clause from the whole list. With no
        // conditions, and() of zero predicates is true and keeps every row, while or() of zero
        // predicates is false and keeps none.
        if (conjunctive) {
            getQuery().where(getBuilder().and(conditions.toArray(new Predicate[0])));
        } else {
            getQuery().where(getBuilder().or(conditions.toArray(new Predicate[0])));
        }
        // Ordering is applied only when some exists, so an empty list leaves any ordering set
        // earlier through getQuery() in place.
        if (orders.size() > 0) {
            getQuery().orderBy(orders);
        }
        // Returns the same object as getQuery(); the query is built up in place, not copied.
        return getQuery();
    }

    /**
     * Conjunction (AND) all previously added restrictions.
     */
    public CriteriaQuery<Long> COUNT() {
        // Pair with QUERY() so that both queries combine their conditions the same way.
        return COUNT(true);
    }

    /**
     * Selects conjunctive or disjunction (OR) of previously added restrictions.
     */
    public CriteriaQuery<Long> COUNT(boolean conjunctive) {
        // Only valid on a criteria built with the public constructor; on the twin easyCount is
        // null. A DISTINCT flag on a count query would apply to the single count row, so when
        // distinct is on it is switched off and count(distinct root) is selected instead, which
        // still collapses entity duplicates produced by joins. The twin's flag is cleared here, so
        // the decision reads the main query's flag, which keeps later COUNT calls consistent.
        if (getQuery().isDistinct()) {
            easyCount.getQuery().distinct(false);
            easyCount.getQuery().select(easyCount.getBuilder().countDistinct(easyCount.root));
        } else {
            easyCount.getQuery().select(easyCount.getBuilder().count(easyCount.root));
        }
        // Uses the twin's own condition list, which holds only the twin counterparts added by the
        // uppercase methods. A join restriction whose parent had no twin is absent here, and
        // orderings never reach the count. Pass the same conjunctive flag given to QUERY so that
        // both queries filter alike.
        if (conjunctive) {
            easyCount.getQuery().where(easyCount.getBuilder().and(easyCount.conditions.toArray(new Predicate[0])));
        } else {
            easyCount.getQuery().where(easyCount.getBuilder().or(easyCount.conditions.toArray(new Predicate[0])));
        }

        // Returns the twin query itself; repeated COUNT calls reconfigure and return that same
        // instance.
        return easyCount.getQuery();
    }

    /**
     * Mirrored to the twin; COUNT reads the flag to switch to count(distinct root).
     */
    public EasyCriteria<S, R> DISTINCT(boolean dist) {
        // Applied to the main query at once rather than deferred to QUERY.
        getQuery().distinct(dist);
        if (easyCount != null) {
            easyCount.getQuery().distinct(dist);
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#isNull(javax.persistence.criteria.Expression) }
     */
    public <Y> Predicate isNull(String attributeName) {
        // Null check on a root attribute. On the main criteria it also rebuilds the check on the
        // twin root and stores it under the identity of the returned predicate, so that predicate
        // can later go into AND, OR, and, or, or HAVING and still reach the count query. On the
        // twin, only the predicate is built.
        Path<Y> field = get(attributeName);
        Predicate isNull = getBuilder().isNull(field);
        if (easyCount != null) {
            int isNullHash = getIdentity(isNull);
            // An entry already stored under the same identity is kept, not overwritten.
            if (!predicates.containsKey(isNullHash)) {
                Path<Y> easyField = easyCount.get(attributeName);
                predicates.put(isNullHash, easyCount.getBuilder().isNull(easyField));
            }
        }
        return isNull;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#isNull(javax.persistence.criteria.Expression) }
     */
    public <X, Y, Z> Predicate isNull(Join<X, Z> jParent, String attributeName) {
        // Null check on a join attribute. The twin check is recorded only when jParent has a
        // registered twin join; otherwise the returned predicate has no twin.
        Path<Y> field = jParent.get(attributeName);
        Predicate isNull = getBuilder().isNull(field);

        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int isNullHash = getIdentity(isNull);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(isNullHash)) {
                // Unchecked cast of the twin path. It comes from the same attribute name on the
                // twin join, so its type matches the main path.
                Path<Y> easyField = (Path<Y>) joins.get(jParentHash).get(attributeName);
                predicates.put(isNullHash, easyCount.getBuilder().isNull(easyField));
            }
        }
        return isNull;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#isNull(javax.persistence.criteria.Expression) }
     */
    public <X, Y, Z> EasyCriteria<S, R> ISNULL(Join<X, Z> jParent, String attributeName) {
        // Adds the null check to the main conditions and, when the parent join has a twin, adds
        // the twin's own check built on that twin join to the count conditions. The twin's helper
        // runs with a null easyCount, so it records nothing.
        conditions.add(isNull(jParent, attributeName));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.isNull((Join<X, ?>) joins.get(jParentHash), attributeName));
            }
        }
        return this;
    }

    /**
     * A root attribute resolves on both roots, so the count side always receives its counterpart
     * and both condition lists stay aligned.
     */
    public <Y> EasyCriteria<S, R> ISNULL(String attributeName) {
        conditions.add(isNull(attributeName));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.isNull(attributeName));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#isNotNull(javax.persistence.criteria.Expression)
     * }
     */
    public <Y> Predicate isNotNull(String attributeName) {
        // IS NOT NULL on a root attribute, mirrored into the predicates map exactly as isNull is.
        Path<Y> field = get(attributeName);

        Predicate isNotNull = getBuilder().isNotNull(field);
        if (easyCount != null) {
            int isNotNullHash = getIdentity(isNotNull);
            if (!predicates.containsKey(isNotNullHash)) {
                Path<Y> easyField = easyCount.get(attributeName);
                predicates.put(isNotNullHash, easyCount.getBuilder().isNotNull(easyField));
            }
        }
        return isNotNull;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#isNotNull(javax.persistence.criteria.Expression)
     * }
     */
    public <X, Y, Z> Predicate isNotNull(Join<X, Z> jParent, String attributeName) {
        // Join variant; the twin is recorded only through a registered parent join.
        Path<Y> field = jParent.get(attributeName);

        Predicate isNotNull = getBuilder().isNotNull(field);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int isNotNullHash = getIdentity(isNotNull);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(isNotNullHash)) {
                Path<Y> easyField = (Path<Y>) joins.get(jParentHash).get(attributeName);
                predicates.put(isNotNullHash, easyCount.getBuilder().isNotNull(easyField));
            }
        }
        return isNotNull;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#isNotNull(javax.persistence.criteria.Expression)
     * }
     */
    public <X, Y, Z> EasyCriteria<S, R> ISNOTNULL(Join<X, Z> jParent, String attributeName) {
        // Adds the IS NOT NULL check on a join attribute; the count side receives it only if
        // jParent has a twin join.
        conditions.add(isNotNull(jParent, attributeName));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.isNotNull((Join<X, ?>) joins.get(jParentHash), attributeName));
            }
        }
        return this;
    }

    public <Y> EasyCriteria<S, R> ISNOTNULL(String attributeName) {
        conditions.add(isNotNull(attributeName));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.isNotNull(attributeName));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#equal(javax.persistence.criteria.Expression, java.lang.Object)
     * }
     */
    public <Y> Predicate eq(String attributeName, Y value) {
        // Equality against a literal value, which is passed unchanged to both builders; the twin
        // predicate is stored under the returned predicate's identity.
        Path<Y> field = get(attributeName);

        Predicate eq = getBuilder().equal(field, value);
        if (easyCount != null) {
            int eqHash = getIdentity(eq);
            if (!predicates.containsKey(eqHash)) {
                Path<Y> easyField = easyCount.get(attributeName);
                predicates.put(eqHash, easyCount.getBuilder().equal(easyField, value));
            }
        }
        return eq;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#equal(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression)
     * }
     */
    public <Y> Predicate eq(String attributeName, Path<Y> path) {
        // Path overload of eq, recorded in the predicates map the same way as the value overload.
        Path<Y> field = get(attributeName);

        Predicate eq = getBuilder().equal(field, path);
        if (easyCount != null) {
            int eqHash = getIdentity(eq);
            if (!predicates.containsKey(eqHash)) {
                Path<Y> easyField = easyCount.get(attributeName);
                predicates.put(eqHash, easyCount.getBuilder().equal(easyField, path));
            }
        }
        return eq;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#equal(javax.persistence.criteria.Expression, java.lang.Object)
     * }
     */
    public <X, Y, Z> Predicate eq(Join<X, Z> jParent, String attributleName, Y value) {
        // Join overload: a twin predicate is recorded only when jParent is registered in joins.
        Path<Y> field = jParent.get(attributleName);

        Predicate eq = getBuilder().equal(field, value);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int eqHash = getIdentity(eq);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(eqHash)) {
                Path<Y> easyField = (Path<Y>) joins.get(jParentHash).get(attributleName);
                predicates.put(eqHash, easyCount.getBuilder().equal(easyField, value));
            }
        }
        return eq;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#equal(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression)
     * }
     */
    public <X, Y, Z> Predicate eq(Join<X, Z> jParent, String attributleName, Path<Y> path) {
        Path<Y> field = jParent.get(attributleName);

        Predicate eq = getBuilder().equal(field, path);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int eqHash = getIdentity(eq);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(eqHash)) {
                Path<Y> easyField = (Path<Y>) joins.get(jParentHash).get(attributleName);
                predicates.put(eqHash, easyCount.getBuilder().equal(easyField, path));
            }
        }
        return eq;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#equal(javax.persistence.criteria.Expression, java.lang.Object)
     * }
     */
    public <X, Y, Z> EasyCriteria<S, R> EQ(Join<X, Z> jParent, String attributleName, Y value) {
        // Adds equality on a join attribute. The count side gets its twin condition only when
        // jParent has a twin join, so an unregistered join narrows the main query but leaves the
        // count unchanged.
        conditions.add(eq(jParent, attributleName, value));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.eq((Join<X, Z>) joins.get(jParentHash), attributleName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#equal(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression)
     * }
     */
    public <X, Y, Z> EasyCriteria<S, R> EQ(Join<X, Z> jParent, String attributleName, Path<Y> path) {
        conditions.add(eq(jParent, attributleName, path));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.eq((Join<X, Z>) joins.get(jParentHash), attributleName, path));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#equal(javax.persistence.criteria.Expression, java.lang.Object)
     * }.
     */
    public <Y> EasyCriteria<S, R> EQ(String attributeName, Y value) {
        // Root-level equality added to both condition lists; the twin's own eq builds the count
        // condition directly on the twin root.
        conditions.add(eq(attributeName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.eq(attributeName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#equal(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression)
     * }.
     */
    public <Y> EasyCriteria<S, R> EQ(String attributeName, Path<Y> path) {
        conditions.add(eq(attributeName, path));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.eq(attributeName, path));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notEqual(javax.persistence.criteria.Expression, java.lang.Object) }
     */
    public <Y> Predicate ne(String attributeName, Y value) {
        // Inequality on a root attribute, mirrored like eq. In SQL a NULL value never satisfies
        // <>, so rows with a null attribute are excluded too.
        Path<Y> field = get(attributeName);

        Predicate notEqual = getBuilder().notEqual(field, value);
        if (easyCount != null) {
            int notEqualHash = getIdentity(notEqual);
            if (!predicates.containsKey(notEqualHash)) {
                Path<Y> easyField = easyCount.get(attributeName);
                predicates.put(notEqualHash, easyCount.getBuilder().notEqual(easyField, value));
            }
        }
        return notEqual;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notEqual(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y> Predicate ne(String attributeName, Path<Y> path) {
        Path<Y> field = get(attributeName);

        Predicate notEqual = getBuilder().notEqual(field, path);
        if (easyCount != null) {
            int notEqualHash = getIdentity(notEqual);
            if (!predicates.containsKey(notEqualHash)) {
                Path<Y> easyField = easyCount.get(attributeName);
                predicates.put(notEqualHash, easyCount.getBuilder().notEqual(easyField, path));
            }
        }
        return notEqual;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notEqual(javax.persistence.criteria.Expression, java.lang.Object) }
     */
    public <X, Y, Z> Predicate ne(Join<X, Z> jParent, String attributleName, Y value) {
        // Join variant of ne, mirrored only through a registered parent join.
        Path<Y> field = jParent.get(attributleName);

        Predicate notEqual = getBuilder().notEqual(field, value);
        if (easyCount != null) {
            int jParentHashCode = getIdentity(jParent);
            int notEqualHash = getIdentity(notEqual);
            if (joins.containsKey(jParentHashCode) && !predicates.containsKey(notEqualHash)) {
                Path<Y> easyField = (Path<Y>) joins.get(jParentHashCode).get(attributleName);
                predicates.put(notEqualHash, easyCount.getBuilder().notEqual(easyField, value));
            }
        }
        return notEqual;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notEqual(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y, Z> Predicate ne(Join<X, Z> jParent, String attributleName, Path<Y> path) {
        Path<Y> field = jParent.get(attributleName);

        Predicate notEqual = getBuilder().notEqual(field, path);
        if (easyCount != null) {
            int jParentHashCode = getIdentity(jParent);
            int notEqualHash = getIdentity(notEqual);
            if (joins.containsKey(jParentHashCode) && !predicates.containsKey(notEqualHash)) {
                Path<Y> easyField = (Path<Y>) joins.get(jParentHashCode).get(attributleName);
                predicates.put(notEqualHash, easyCount.getBuilder().notEqual(easyField, path));
            }
        }
        return notEqual;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notEqual(javax.persistence.criteria.Expression, java.lang.Object) }
     */
    public <X, Y, Z> EasyCriteria<S, R> NE(Join<X, Z> jParent, String attributleName, Y value) {
        // Adds the inequality on a join attribute; the count side follows only for a registered
        // join.
        conditions.add(ne(jParent, attributleName, value));
        if (easyCount != null) {
            int jParentHashCode = getIdentity(jParent);
            if (joins.containsKey(jParentHashCode)) {
                easyCount.conditions.add(easyCount.ne((Join<X, Z>) joins.get(jParentHashCode), attributleName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notEqual(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y, Z> EasyCriteria<S, R> NE(Join<X, Z> jParent, String attributleName, Path<Y> path) {
        conditions.add(ne(jParent, attributleName, path));
        if (easyCount != null) {
            int jParentHashCode = getIdentity(jParent);
            if (joins.containsKey(jParentHashCode)) {
                easyCount.conditions.add(easyCount.ne((Join<X, Z>) joins.get(jParentHashCode), attributleName, path));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notEqual(javax.persistence.criteria.Expression, java.lang.Object) }
     */
    public <Y> EasyCriteria<S, R> NE(String attributeName, Y value) {
        // Root-level inequality added to both condition lists.
        conditions.add(ne(attributeName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.ne(attributeName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notEqual(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y> EasyCriteria<S, R> NE(String attributeName, Path<Y> path) {
        conditions.add(ne(attributeName, path));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.ne(attributeName, path));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#like(javax.persistence.criteria.Expression, java.lang.String) }
     */
    public Predicate like(String attributeName, String value) {
        Path<String> field = get(attributeName);

        // SQL LIKE pattern match: like("name", "Jo%") keeps values that start with Jo, where %
        // matches any run of characters and _ matches exactly one character.
        Predicate like = getBuilder().like(field, value);
        if (easyCount != null) {
            int likeHash = getIdentity(like);
            if (!predicates.containsKey(likeHash)) {
                Path<String> easyField = easyCount.get(attributeName);
                predicates.put(likeHash, easyCount.getBuilder().like(easyField, value));
            }
        }
        return like;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#like(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public Predicate like(String attributeName, Path<String> path) {
        Path<String> field = get(attributeName);

        Predicate like = getBuilder().like(field, path);
        if (easyCount != null) {
            int likeHash = getIdentity(like);
            if (!predicates.containsKey(likeHash)) {
                Path<String> easyField = easyCount.get(attributeName);
                predicates.put(likeHash, easyCount.getBuilder().like(easyField, path));
            }
        }
        return like;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#like(javax.persistence.criteria.Expression, java.lang.String) }
     */
    public <X, Y> Predicate like(Join<X, Y> jParent, String attributleName, String value) {
        // Join variant of like; the twin is recorded only through a registered parent join.
        Path<String> field = jParent.get(attributleName);
        Predicate like = getBuilder().like(field, value);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int likeHash = getIdentity(like);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(likeHash)) {
                Path<String> easyField = joins.get(jParentHash).get(attributleName);
                predicates.put(likeHash, easyCount.getBuilder().like(easyField, value));
            }
        }
        return like;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#like(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y> Predicate like(Join<X, Y> jParent, String attributleName, Path<String> path) {
        Path<String> field = jParent.get(attributleName);
        Predicate like = getBuilder().like(field, path);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int likeHash = getIdentity(like);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(likeHash)) {
                Path<String> easyField = joins.get(jParentHash).get(attributleName);
                predicates.put(likeHash, easyCount.getBuilder().like(easyField, path));
            }
        }
        return like;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#like(javax.persistence.criteria.Expression, java.lang.String) }
     */
    public <X, Y> EasyCriteria<S, R> LIKE(Join<X, Y> jParent, String attributleName, String value) {
        // Adds the pattern match on a join attribute; it reaches the count conditions only if
        // jParent has a twin.
        conditions.add(like(jParent, attributleName, value));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.like((Join<X, Y>) joins.get(jParentHash), attributleName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#like(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y> EasyCriteria<S, R> LIKE(Join<X, Y> jParent, String attributleName, Path<String> path) {
        conditions.add(like(jParent, attributleName, path));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.like((Join<X, Y>) joins.get(jParentHash), attributleName, path));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#like(javax.persistence.criteria.Expression, java.lang.String) }
     */
    public EasyCriteria<S, R> LIKE(String attributleName, String value) {
        // Root-level LIKE added to both condition lists.
        conditions.add(like(attributleName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.like(attributleName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#like(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public EasyCriteria<S, R> LIKE(String attributleName, Path<String> path) {
        conditions.add(like(attributleName, path));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.like(attributleName, path));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notLike(javax.persistence.criteria.Expression, java.lang.String) }
     */
    public Predicate nlike(String attributeName, String value) {
        Path<String> field = get(attributeName);
        // NOT LIKE: with pattern Jo%, values starting with Jo are excluded, and in SQL so are NULL
        // values. Mirrored like like.
        Predicate notLike = getBuilder().notLike(field, value);
        if (easyCount != null) {
            int nlikeHash = getIdentity(notLike);
            if (!predicates.containsKey(nlikeHash)) {
                Path<String> easyField = easyCount.get(attributeName);
                predicates.put(nlikeHash, easyCount.getBuilder().notLike(easyField, value));
            }
        }
        return notLike;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notLike(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public Predicate nlike(String attributeName, Path<String> path) {
        Path<String> field = get(attributeName);
        Predicate notLike = getBuilder().notLike(field, path);
        if (easyCount != null) {
            int nlikeHash = getIdentity(notLike);
            if (!predicates.containsKey(nlikeHash)) {
                Path<String> easyField = easyCount.get(attributeName);
                predicates.put(nlikeHash, easyCount.getBuilder().notLike(easyField, path));
            }
        }
        return notLike;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notLike(javax.persistence.criteria.Expression, java.lang.String) }
     */
    public <X, Y> Predicate nlike(Join<X, Y> jParent, String attributleName, String value) {
        Path<String> field = jParent.get(attributleName);
        Predicate notLike = getBuilder().notLike(field, value);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int nlikeHash = getIdentity(notLike);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(nlikeHash)) {
                Path<String> easyField = joins.get(jParentHash).get(attributleName);
                predicates.put(nlikeHash, easyCount.getBuilder().notLike(easyField, value));
            }
        }
        return notLike;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notLike(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y> Predicate nlike(Join<X, Y> jParent, String attributleName, Path<String> path) {
        Path<String> field = jParent.get(attributleName);
        Predicate notLike = getBuilder().notLike(field, path);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int nlikeHash = getIdentity(notLike);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(nlikeHash)) {
                Path<String> easyField = joins.get(jParentHash).get(attributleName);
                predicates.put(nlikeHash, easyCount.getBuilder().notLike(easyField, path));
            }
        }
        return notLike;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notLike(javax.persistence.criteria.Expression, java.lang.String) }
     */
    public <X, Y> EasyCriteria<S, R> NLIKE(Join<X, Y> jParent, String attributleName, String value) {
        // Adds NOT LIKE on a join attribute, mirrored to the count side for a registered join
        // only.
        conditions.add(nlike(jParent, attributleName, value));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.nlike((Join<X, Y>) joins.get(jParentHash), attributleName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notLike(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y> EasyCriteria<S, R> NLIKE(Join<X, Y> jParent, String attributleName, Path<String> path) {
        conditions.add(nlike(jParent, attributleName, path));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.nlike((Join<X, Y>) joins.get(jParentHash), attributleName, path));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notLike(javax.persistence.criteria.Expression, java.lang.String) }
     */
    public EasyCriteria<S, R> NLIKE(String attributleName, String value) {
        conditions.add(nlike(attributleName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.nlike(attributleName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#notLike(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public EasyCriteria<S, R> NLIKE(String attributleName, Path<String> path) {
        conditions.add(nlike(attributleName, path));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.nlike(attributleName, path));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link Expression#in(java.lang.Object...) }
     */
    public <Y> Predicate in(String attributleName, Y... values) {
        // Membership test built with Expression.in on the path itself rather than through the
        // builder; the twin calls in on its own path with the same values.
        Expression<Y> field = get(attributleName);

        Predicate in = field.in(values);
        if (easyCount != null) {
            int inHash = getIdentity(in);
            if (!predicates.containsKey(inHash)) {
                Path<Y> easyField = easyCount.get(attributleName);
                predicates.put(inHash, easyField.in(values));
            }
        }
        return in;
    }

    /**
     * Mapped to
     * {@link Expression#in(javax.persistence.criteria.Expression...) }
     */
    public <Y> Predicate in(String attributleName, Path<Y>... paths) {
        Expression<Y> field = get(attributleName);

        Predicate in = field.in(paths);
        if (easyCount != null) {
            int inHash = getIdentity(in);
            if (!predicates.containsKey(inHash)) {
                Path<Y> easyField = easyCount.get(attributleName);
                predicates.put(inHash, easyField.in(paths));
            }
        }
        return in;
    }

    /**
     * Mapped to
     * {@link Expression#in(java.lang.Object...) }
     */
    public <X, Y, Z> Predicate in(Join<X, Z> jParent, String attributleName, Y... values) {
        // Join variant of in; recorded only for a registered parent join.
        Expression<Y> field = jParent.get(attributleName);

        Predicate in = field.in(values);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int inHash = getIdentity(in);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(inHash)) {
                Path<Y> easyField = (Path<Y>) joins.get(jParentHash).get(attributleName);
                predicates.put(inHash, easyField.in(values));
            }
        }
        return in;
    }

    /**
     * Mapped to
     * {@link Expression#in(javax.persistence.criteria.Expression...) }
     */
    public <X, Y, Z> Predicate in(Join<X, Z> jParent, String attributleName, Path<Y>... paths) {
        Expression<Y> field = jParent.get(attributleName);

        Predicate in = field.in(paths);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int inHash = getIdentity(in);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(inHash)) {
                Path<Y> easyField = (Path<Y>) joins.get(jParentHash).get(attributleName);
                predicates.put(inHash, easyField.in(paths));
            }
        }
        return in;
    }

    /**
     * Mapped to
     * {@link Expression#in(java.lang.Object...) }
     */
    public <X, Y, Z> EasyCriteria<S, R> IN(Join<X, Z> jParent, String attributleName, Y... value) {
        // Adds the IN restriction on a join attribute; for example, IN(j, "state", "A", "B") keeps
        // rows whose j.state is A or B, and the count follows when j has a twin.
        conditions.add(in(jParent, attributleName, value));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.in((Join<X, Z>) joins.get(jParentHash), attributleName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link Expression#in(javax.persistence.criteria.Expression...) }
     */
    public <X, Y, Z> EasyCriteria<S, R> IN(Join<X, Z> jParent, String attributleName, Path<Y>... paths) {
        conditions.add(in(jParent, attributleName, paths));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.in((Join<X, Z>) joins.get(jParentHash), attributleName, paths));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link Expression#in(java.lang.Object...) }
     */
    public <Y> EasyCriteria<S, R> IN(String attributleName, Y... value) {
        // Root-level IN added to both condition lists with the same value array.
        conditions.add(in(attributleName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.in(attributleName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link Expression#in(javax.persistence.criteria.Expression...) }
     */
    public <Y> EasyCriteria<S, R> IN(String attributleName, Path<Y>... paths) {
        conditions.add(in(attributleName, paths));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.in(attributleName, paths));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThan(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> Predicate lt(String atributeName, Y value) {
        // Strict less-than against a Comparable value: lt("qty", 10) matches 9 but not 10.
        Expression<Y> field = get(atributeName);

        Predicate lessThan = getBuilder().lessThan(field, value);
        if (easyCount != null) {
            int lessThanHash = getIdentity(lessThan);
            if (!predicates.containsKey(lessThanHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(lessThanHash, easyCount.getBuilder().lessThan(easyField, value));
            }
        }
        return lessThan;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThan(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> Predicate lt(String atributeName, Path<Y> path) {
        Expression<Y> field = get(atributeName);

        Predicate lessThan = getBuilder().lessThan(field, path);
        if (easyCount != null) {
            int lessThanHash = getIdentity(lessThan);
            if (!predicates.containsKey(lessThanHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(lessThanHash, easyCount.getBuilder().lessThan(easyField, path));
            }
        }
        return lessThan;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThan(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate lt(Join<X, Z> jParent, String atributeName, Y value) {
        // Join variant; the twin path is taken from the twin join with the same attribute name.
        Expression<Y> field = jParent.get(atributeName);

        Predicate lessThan = getBuilder().lessThan(field, value);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int lessThanHash = getIdentity(lessThan);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(lessThanHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(lessThanHash, easyCount.getBuilder().lessThan(easyField, value));
            }
        }
        return lessThan;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThan(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate lt(Join<X, Z> jParent, String atributeName, Path<Y> path) {
        Expression<Y> field = jParent.get(atributeName);

        Predicate lessThan = getBuilder().lessThan(field, path);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int lessThanHash = getIdentity(lessThan);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(lessThanHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(lessThanHash, easyCount.getBuilder().lessThan(easyField, path));
            }
        }
        return lessThan;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThan(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> LT(Join<X, Z> jParent, String atributeName, Y value) {
        // Adds the less-than on a join attribute; it reaches the count only when jParent has a
        // twin.
        conditions.add(lt(jParent, atributeName, value));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.lt((Join<X, Z>) joins.get(jParentHash), atributeName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThan(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> LT(Join<X, Z> jParent, String atributeName, Path<Y> path) {
        conditions.add(lt(jParent, atributeName, path));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.lt((Join<X, Z>) joins.get(jParentHash), atributeName, path));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThan(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> LT(String atributeName, Y value) {
        conditions.add(lt(atributeName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.lt(atributeName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThan(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> LT(String atributeName, Path<Y> path) {
        conditions.add(lt(atributeName, path));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.lt(atributeName, path));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThanOrEqualTo(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> Predicate lte(String atributeName, Path<Y> path) {
        Expression<Y> field = get(atributeName);

        // Less-than-or-equal on a root attribute against another path, mirrored like lt.
        Predicate lessThanOrEqualTo = getBuilder().lessThanOrEqualTo(field, path);
        if (easyCount != null) {
            int lessThanOrEqualToHash = getIdentity(lessThanOrEqualTo);
            if (!predicates.containsKey(lessThanOrEqualToHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(lessThanOrEqualToHash, easyCount.getBuilder().lessThanOrEqualTo(easyField, path));
            }
        }
        return lessThanOrEqualTo;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThanOrEqualTo(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> Predicate lte(String atributeName, Y value) {
        // Inclusive bound: lte("qty", 10) matches 10 as well as 9.
        Expression<Y> field = get(atributeName);

        Predicate lessThanOrEqualTo = getBuilder().lessThanOrEqualTo(field, value);
        if (easyCount != null) {
            int lessThanOrEqualToHash = getIdentity(lessThanOrEqualTo);
            if (!predicates.containsKey(lessThanOrEqualToHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(lessThanOrEqualToHash, easyCount.getBuilder().lessThanOrEqualTo(easyField, value));
            }
        }
        return lessThanOrEqualTo;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThanOrEqualTo(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate lte(Join<X, Z> jParent, String atributeName, Y value) {
        // Join variant of lte, recorded only through a registered parent join.
        Expression<Y> field = jParent.get(atributeName);

        Predicate lessThanOrEqualTo = getBuilder().lessThanOrEqualTo(field, value);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int lessThanOrEqualToHash = getIdentity(lessThanOrEqualTo);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(lessThanOrEqualToHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(lessThanOrEqualToHash, easyCount.getBuilder().lessThanOrEqualTo(easyField, value));
            }
        }
        return lessThanOrEqualTo;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThanOrEqualTo(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate lte(Join<X, Z> jParent, String atributeName, Path<Y> path) {
        Expression<Y> field = jParent.get(atributeName);

        Predicate lessThanOrEqualTo = getBuilder().lessThanOrEqualTo(field, path);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int lessThanOrEqualToHash = getIdentity(lessThanOrEqualTo);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(lessThanOrEqualToHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(lessThanOrEqualToHash, easyCount.getBuilder().lessThanOrEqualTo(easyField, path));
            }
        }
        return lessThanOrEqualTo;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThanOrEqualTo(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> LTE(Join<X, Z> jParent, String atributeName, Y value) {
        // Adds the inclusive upper bound on a join attribute to the main conditions and, for a
        // registered join, to the count conditions.
        conditions.add(lte(jParent, atributeName, value));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.lte((Join<X, Z>) joins.get(jParentHash), atributeName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThanOrEqualTo(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> LTE(Join<X, Z> jParent, String atributeName, Path<Y> path) {
        conditions.add(lte(jParent, atributeName, path));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.lte((Join<X, Z>) joins.get(jParentHash), atributeName, path));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThanOrEqualTo(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> LTE(String atributeName, Y value) {
        conditions.add(lte(atributeName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.lte(atributeName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#lessThanOrEqualTo(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> LTE(String atributeName, Path<Y> path) {
        conditions.add(lte(atributeName, path));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.lte(atributeName, path));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThan(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> Predicate gt(String atributeName, Y value) {
        // Strict greater-than, mirrored like lt: gt("qty", 10) matches 11 but not 10.
        Expression<Y> field = get(atributeName);

        Predicate greaterThan = getBuilder().greaterThan(field, value);
        if (easyCount != null) {
            int greaterThanHash = getIdentity(greaterThan);
            if (!predicates.containsKey(greaterThanHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(getIdentity(greaterThan), easyCount.getBuilder().greaterThan(easyField, value));
            }
        }
        return greaterThan;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThan(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> Predicate gt(String atributeName, Path<Y> path) {
        Expression<Y> field = get(atributeName);

        Predicate greaterThan = getBuilder().greaterThan(field, path);
        if (easyCount != null) {
            int greaterThanHash = getIdentity(greaterThan);
            if (!predicates.containsKey(greaterThanHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(greaterThanHash, easyCount.getBuilder().greaterThan(easyField, path));
            }
        }
        return greaterThan;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThan(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate gt(Join<X, Z> jParent, String atributeName, Y value) {
        // Join variant of gt; without a registered parent the predicate has no twin.
        Expression<Y> field = jParent.get(atributeName);

        Predicate greaterThan = getBuilder().greaterThan(field, value);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int greaterThanHash = getIdentity(greaterThan);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(greaterThanHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(greaterThanHash, easyCount.getBuilder().greaterThan(easyField, value));
            }
        }
        return greaterThan;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThan(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate gt(Join<X, Z> jParent, String atributeName, Path<Y> path) {
        Expression<Y> field = jParent.get(atributeName);

        Predicate greaterThan = getBuilder().greaterThan(field, path);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int greaterThanHash = getIdentity(greaterThan);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(greaterThanHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(greaterThanHash, easyCount.getBuilder().greaterThan(easyField, path));
            }
        }
        return greaterThan;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThan(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> GT(Join<X, Z> jParent, String atributeName, Y value) {
        // Adds the greater-than on a join attribute, mirrored for a registered join only.
        conditions.add(gt(jParent, atributeName, value));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.gt((Join<X, Z>) joins.get(jParentHash), atributeName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThan(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> GT(Join<X, Z> jParent, String atributeName, Path<Y> path) {
        conditions.add(gt(jParent, atributeName, path));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.gt((Join<X, Z>) joins.get(jParentHash), atributeName, path));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThan(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> GT(String atributeName, Y value) {
        conditions.add(gt(atributeName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.gt(atributeName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThan(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> GT(String atributeName, Path<Y> path) {
        conditions.add(gt(atributeName, path));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.gt(atributeName, path));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThanOrEqualTo(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> Predicate gte(String atributeName, Y value) {
        // Greater-than-or-equal, which includes the bound: gte("qty", 10) matches 10.
        Expression<Y> field = get(atributeName);

        Predicate greaterThanOrEqualTo = getBuilder().greaterThanOrEqualTo(field, value);
        if (easyCount != null) {
            int greaterThanOrEqualToHash = getIdentity(greaterThanOrEqualTo);
            if (!predicates.containsKey(greaterThanOrEqualToHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(greaterThanOrEqualToHash, easyCount.getBuilder().greaterThanOrEqualTo(easyField, value));
            }
        }
        return greaterThanOrEqualTo;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThanOrEqualTo(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> Predicate gte(String atributeName, Path<Y> path) {
        Expression<Y> field = get(atributeName);

        Predicate greaterThanOrEqualTo = getBuilder().greaterThanOrEqualTo(field, path);
        if (easyCount != null) {
            int greaterThanOrEqualToHash = getIdentity(greaterThanOrEqualTo);
            if (!predicates.containsKey(greaterThanOrEqualToHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(greaterThanOrEqualToHash, easyCount.getBuilder().greaterThanOrEqualTo(easyField, path));
            }
        }
        return greaterThanOrEqualTo;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThanOrEqualTo(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate gte(Join<X, Z> jParent, String atributeName, Y value) {
        // Join variant of gte, mirrored through a registered parent join.
        Expression<Y> field = jParent.get(atributeName);

        Predicate greaterThanOrEqualTo = getBuilder().greaterThanOrEqualTo(field, value);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int greaterThanOrEqualToHash = getIdentity(greaterThanOrEqualTo);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(greaterThanOrEqualToHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(greaterThanOrEqualToHash, easyCount.getBuilder().greaterThanOrEqualTo(easyField, value));
            }
        }
        return greaterThanOrEqualTo;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThanOrEqualTo(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate gte(Join<X, Z> jParent, String atributeName, Path<Y> path) {
        Expression<Y> field = jParent.get(atributeName);

        Predicate greaterThanOrEqualTo = getBuilder().greaterThanOrEqualTo(field, path);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int greaterThanOrEqualToHash = getIdentity(greaterThanOrEqualTo);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(greaterThanOrEqualToHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(greaterThanOrEqualToHash, easyCount.getBuilder().greaterThanOrEqualTo(easyField, path));
            }
        }
        return greaterThanOrEqualTo;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThanOrEqualTo(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> GTE(Join<X, Z> jParent, String atributeName, Y value) {
        // Adds the inclusive lower bound on a join attribute; the count side follows only for a
        // registered join.
        conditions.add(gte(jParent, atributeName, value));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.gte((Join<X, Z>) joins.get(jParentHash), atributeName, value));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThanOrEqualTo(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> GTE(Join<X, Z> jParent, String atributeName, Path<Y> path) {
        conditions.add(gte(jParent, atributeName, path));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.gte((Join<X, Z>) joins.get(jParentHash), atributeName, path));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThanOrEqualTo(javax.persistence.criteria.Expression, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> GTE(String atributeName, Y value) {
        conditions.add(gte(atributeName, value));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.gte(atributeName, value));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#greaterThanOrEqualTo(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> GTE(String atributeName, Path<Y> path) {
        conditions.add(gte(atributeName, path));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.gte(atributeName, path));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#between(javax.persistence.criteria.Expression, java.lang.Comparable, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> Predicate between(String atributeName, Y value, Y oth) {
        Expression<Y> field = get(atributeName);

        // BETWEEN is inclusive at both ends and expects the lower bound first: between("age", 18,
        // 30) matches 18 and 30, while between("age", 30, 18) expands to age >= 30 AND age <= 18
        // and matches no row.
        Predicate between = getBuilder().between(field, value, oth);
        if (easyCount != null) {
            int betweenHash = getIdentity(between);
            if (!predicates.containsKey(betweenHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(betweenHash, easyCount.getBuilder().between(easyField, value, oth));
            }
        }
        return between;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#between(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> Predicate between(String atributeName, Path<Y> path1, Path<Y> path2) {
        Expression<Y> field = get(atributeName);

        Predicate between = getBuilder().between(field, path1, path2);
        if (easyCount != null) {
            int betweenHash = getIdentity(between);
            if (!predicates.containsKey(betweenHash)) {
                Path<Y> easyField = easyCount.get(atributeName);
                predicates.put(betweenHash, easyCount.getBuilder().between(easyField, path1, path2));
            }
        }
        return between;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#between(javax.persistence.criteria.Expression, java.lang.Comparable, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate between(Join<X, Z> jParent, String atributeName, Y value, Y oth) {
        Expression<Y> field = jParent.get(atributeName);

        // Join overload; a twin predicate is recorded only for a registered parent join.
        Predicate between = getBuilder().between(field, value, oth);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int betweenHash = getIdentity(between);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(betweenHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(betweenHash, easyCount.getBuilder().between(easyField, value, oth));
            }
        }
        return between;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#between(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> Predicate between(Join<X, Z> jParent, String atributeName, Path<Y> path1, Path<Y> path2) {
        Expression<Y> field = jParent.get(atributeName);

        Predicate between = getBuilder().between(field, path1, path2);
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            int betweenHash = getIdentity(between);
            if (joins.containsKey(jParentHash) && !predicates.containsKey(betweenHash)) {
                Path<Y> easyField = joins.get(jParentHash).get(atributeName);
                predicates.put(betweenHash, easyCount.getBuilder().between(easyField, path1, path2));
            }
        }
        return between;
    }

    /**
     * Mapped to {@link CriteriaBuilder#function(String, Class, Expression[])}.
     *
     * @param <T> the type of the returned value
     * @param attributeName the Name of the field the function is executed upon
     * @param functionName the name of the database function to be executed
     * @param resultClass the class of the result object
     * @return the function expression
     */
    public <T> Expression<T> function(String attributeName, String functionName, Class<T> resultClass) {
        // Wraps a root attribute in a database function call, for example function("name",
        // "upper", String.class). The expression belongs to the main query only; it is neither
        // mirrored nor recorded, so predicates built from it have no twin.
        return getBuilder().function(functionName, resultClass, new Expression[]{get(attributeName)});
    }

    /**
     * Mapped to {@link CriteriaBuilder#function(String, Class, Expression[])}.
     *
     * @param <X> the model-class used vor the {@code Join}
     * @param <T> the type of the returned value
     * @param <Z> the type of the entity represented by the {@code Join}
     * @param jParent the {@code Join} object that contains the field the
     * function is executed upon
     * @param attributeName the Name of the field the function is executed upon
     * @param functionName the name of the database function to be executed
     * @param resultClass the class of the result object
     * @return the function expression
     */
    public <X, T, Z> Expression<T> function(Join<X, Z> jParent, String attributeName, String functionName, Class<T> resultClass) {
        // Join variant of function, likewise left out of the count query.
        return getBuilder().function(functionName, resultClass, new Expression[]{jParent.get(attributeName)});
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#between(javax.persistence.criteria.Expression, java.lang.Comparable, java.lang.Comparable) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> BETWEEN(Join<X, Y> jParent, String atributeName, Y value, Y oth) {
        // Adds an inclusive range on a join attribute to the main conditions and, for a registered
        // join, the same range to the count conditions.
        conditions.add(between(jParent, atributeName, value, oth));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.between((Join<X, Y>) joins.get(jParentHash), atributeName, value, oth));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#between(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <X, Y extends Comparable<Y>, Z> EasyCriteria<S, R> BETWEEN(Join<X, Y> jParent, String atributeName, Path<Y> path1, Path<Y> path2) {
        conditions.add(between(jParent, atributeName, path1, path2));
        if (easyCount != null) {
            int jParentHash = getIdentity(jParent);
            if (joins.containsKey(jParentHash)) {
                easyCount.conditions.add(easyCount.between((Join<X, Y>) joins.get(jParentHash), atributeName, path1, path2));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#between(javax.persistence.criteria.Expression, java.lang.Comparable, java.lang.Comparable) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> BETWEEN(String atributeName, Y value, Y oth) {
        // Root-level inclusive range added to both condition lists.
        conditions.add(between(atributeName, value, oth));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.between(atributeName, value, oth));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#between(javax.persistence.criteria.Expression, javax.persistence.criteria.Expression, javax.persistence.criteria.Expression) }
     */
    public <Y extends Comparable<Y>> EasyCriteria<S, R> BETWEEN(String atributeName, Path<Y> path1, Path<Y> path2) {
        conditions.add(between(atributeName, path1, path2));
        if (easyCount != null) {
            easyCount.conditions.add(easyCount.between(atributeName, path1, path2));
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#and(javax.persistence.criteria.Predicate...) }
     *
     * @return an EasyCriteria
     */
    public EasyCriteria<S, R> AND(Predicate... restrictions) {
        // Adds one compound AND of the given predicates as a single condition. The twin compound
        // is assembled only from arguments recorded in the predicates map: AND(eq("a", 1),
        // isNull("b")) gives the count side and(eqTwin, isNullTwin), while an argument built
        // directly with getBuilder() is left out.
        conditions.add(getBuilder().and(restrictions));
        if (easyCount != null) {
            List<Predicate> easyPredicates = new ArrayList<>();
            for (Predicate predicate : restrictions) {
                int predicateHash = getIdentity(predicate);
                if (predicates.containsKey(predicateHash)) {
                    easyPredicates.add(predicates.get(predicateHash));
                }
            }
            // If no argument has a twin, nothing is added to the count conditions, and the count
            // ignores this restriction.
            if (easyPredicates.size() > 0) {
                easyCount.conditions.add(easyCount.getBuilder().and(easyPredicates.toArray(new Predicate[0])));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#and(javax.persistence.criteria.Predicate...) }
     */
    public Predicate and(Predicate... restrictions) {
        // Builds a compound AND without adding it to any list, and records its twin so the result
        // can be nested in later and/or/AND/OR/HAVING calls; the twin is made from the recorded
        // arguments only.
        Predicate predicate = getBuilder().and(restrictions);
        if (easyCount != null) {
            int predicateHash = getIdentity(predicate);
            if (!predicates.containsKey(predicateHash)) {
                List<Predicate> easyPredicates = new ArrayList<>();
                for (Predicate p : restrictions) {
                    int easyPredicateHash = getIdentity(p);
                    if (predicates.containsKey(easyPredicateHash)) {
                        easyPredicates.add(predicates.get(easyPredicateHash));
                    }
                }
                // When no argument is recorded, the compound gets no entry, so anything later
                // built from it has no twin either.
                if (easyPredicates.size() > 0) {
                    predicates.put(predicateHash, easyCount.getBuilder().and(easyPredicates.toArray(new Predicate[0])));
                }
            }
        }
        return predicate;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#or(javax.persistence.criteria.Predicate...) }
     *
     * @return an EasyCriteria
     */
    public EasyCriteria<S, R> OR(Predicate... restrictions) {
        // Adds one compound OR as a single condition, mirrored from the recorded arguments. With
        // OR(eq("a", 1), p) where p is unrecorded, the main query keeps rows matching either
        // branch, while the count side keeps only rows with a = 1.
        conditions.add(getBuilder().or(restrictions));
        if (easyCount != null) {
            List<Predicate> easyPredicates = new ArrayList<>();
            for (Predicate predicate : restrictions) {
                int predicateHash = getIdentity(predicate);
                if (predicates.containsKey(predicateHash)) {
                    easyPredicates.add(predicates.get(predicateHash));
                }
            }
            // As with AND, when no argument has a twin the count side gets no OR condition at all.
            if (easyPredicates.size() > 0) {
                easyCount.conditions.add(easyCount.getBuilder().or(easyPredicates.toArray(new Predicate[0])));
            }
        }
        return this;
    }

    /**
     * Mapped to
     * {@link CriteriaBuilder#or(javax.persistence.criteria.Predicate...) }
     */
    public Predicate or(Predicate... restrictions) {
        // Compound OR counterpart of and, recorded for later nesting under the same rules.
        Predicate predicate = getBuilder().or(restrictions);
        if (easyCount != null) {
            int predicateHash = getIdentity(predicate);
            if (!predicates.containsKey(predicateHash)) {
                List<Predicate> easyPredicates = new ArrayList<>();
                for (Predicate p : restrictions) {
                    int easyPredicateHash = getIdentity(p);
                    if (predicates.containsKey(easyPredicateHash)) {
                        easyPredicates.add(predicates.get(easyPredicateHash));
                    }
                }
                if (easyPredicates.size() > 0) {
                    predicates.put(predicateHash, easyCount.getBuilder().or(easyPredicates.toArray(new Predicate[0])));
                }
            }

        }
        return predicate;
    }

    /**
     * Mapped to {@link Root#get(java.lang.String) }
     */
    public <Y> Path<Y> get(String attributeName) {
        // Resolves one attribute of this instance's root. The twin calls its own get, so each
        // query's paths come from its own root; attributes reached through associations go through
        // a join and the join overloads.
        return root.get(attributeName);
    }

    /**
     * Returns the Identity of an object. The identity-HashValue uses the
     * System.identityHashCode() method, which is not affected by overridden
     * hashCode() implementations of Expression and Path.
     *
     * @param obj Any object of which the unique Identity will be returned
     * @return The HashCode according the
     * System.identityHashCode(Object)-method
     */
    private int getIdentity(Object obj) {
        // Map keys therefore follow the object instance rather than what a join or predicate
        // means: two identical restrictions built by separate calls get separate keys.
        return System.identityHashCode(obj);
    }

    /**
     * Reports whether a non-empty grouping was ever applied to the main query through GROUPBY, in
     * which case COUNT yields one row per group rather than a single total.
     */
    public boolean isGroupEnabled() {
        return groupEnabled;
    }
}
