/*
 * Implements the XWork ValueStack over one HashMap. Every set, setValue or setParameter stores the
 * value under the expression text as a plain key, and every findValue reads that key back without
 * evaluating it. The target type and throwExceptionOnFailure arguments are ignored. There is no
 * root, push does nothing, and peek and pop both return the whole map without removing anything.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.util.XParamUtils;
import com.opensymphony.xwork2.util.CompoundRoot;
import com.opensymphony.xwork2.util.ValueStack;

import java.util.HashMap;
import java.util.Map;

public class ProcessValueStack implements ValueStack {

    private final Map<String, Object> context = new HashMap<>();

    @Override
    public Map<String, Object> getContext() {
        return context;
    }

    public void setDefaultType(Class type) {

    }

    public void setExprOverrides(Map<Object, Object> map) {

    }

    public Map<Object, Object> getExprOverrides() {
        return null;
    }

    @Override
    public CompoundRoot getRoot() {
        // No CompoundRoot exists, so callers that ask for one get null.
        return null;
    }

    public void setValue(String key, Object value) {
        setValue(key, value, false);
    }

    public void setParameter(String key, Object value) {
        setValue(key, value, false);
    }

    public void setValue(String key, Object value, boolean throwExceptionOnFailure) {
        getContext().put(key, value);
    }

    public String findString(String expr) {
        // Casts the stored value to String directly, unlike the two-argument form, which converts
        // through XParamUtils.getString.
        return (String) findValue(expr, String.class);
    }

    public String findString(String expr, boolean throwExceptionOnFailure) {
        return XParamUtils.getString(findValue(expr, throwExceptionOnFailure));
    }

    @Override
    public Object findValue(String key, boolean throwExceptionOnFailure) {
        return getContext().get(key);
    }

    protected Object findInContext(String key) {
        return findValue(key);
    }

    @Override
    public Object findValue(String key) {
        return findValue(key, false);
    }

    @Override
    public Object findValue(String expr, Class toType) {
        return findValue(expr, false);
    }

    public Object findValue(String expr, Class toType, boolean throwExceptionOnFailure) {
        return findValue(expr, false);
    }

    @Override
    public Object peek() {
        return getContext();
    }

    public Object pop() {
        return getContext();
    }

    @Override
    public void push(Object obj) {

    }

    @Override
    public void set(String key, Object o) {
        setValue(key, o);
    }

    public int size() {
        // Counts stored keys, not pushed objects.
        return getContext().size();
    }

}
