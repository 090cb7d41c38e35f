package com.inet.xportal.rule.data;

/**
 * Fields a rule shares: its organization, rule type (RuleType), name and namespace, its Drools condition
 * (when) and the expression run when it matches (then).
 */
public class RuleBase {

    private String organId;
    private String type;
    private String name;
    private String namespace;
    private String condition;
    private String expression;

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
