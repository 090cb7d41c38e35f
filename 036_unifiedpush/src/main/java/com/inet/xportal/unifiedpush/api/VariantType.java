/*
 * Push variant platforms, each holding a fixed type name; the name of SIMPLE_PUSH differs from its
 * constant name.
 */
package com.inet.xportal.unifiedpush.api;

public enum VariantType {

    ANDROID("android"), IOS("ios"), WINDOWPHONE("windowphone"), SIMPLE_PUSH("icloudpush");

    private final String typeName;

    private VariantType(String name) {
        this.typeName = name;
    }

    public String getTypeName() {
        return typeName;
    }
}
