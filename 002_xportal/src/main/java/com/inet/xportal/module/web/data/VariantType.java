/*
 * Names variant kinds, each tied to the lowercase text that getTypeName returns; for SIMPLE_PUSH
 * that text is not a form of the constant's name, so getTypeName and name() differ.
 */
package com.inet.xportal.module.web.data;

public enum VariantType {
        ANDROID("android"),
        IOS("ios"),
        VIDEOIOS("videoios"),
        WINDOWPHONE("windowphone"),
        SIMPLE_PUSH("icloudpush");

        private final String typeName;

        VariantType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }
