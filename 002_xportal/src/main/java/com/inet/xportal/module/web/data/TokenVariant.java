/*
 * Pairs a variant id with a token, both fixed at construction, and bases equality and hashing on
 * the two fields together, so instances work as keys in hash sets and maps.
 */
package com.inet.xportal.module.web.data;

public class TokenVariant {

        private final String variantID;
        private final String token;

        public TokenVariant(String variantID, String token) {
            this.token = token;
            this.variantID = variantID;
        }

        public String getToken() {
            return token;
        }

        public String getVariantID() {
            return variantID;
        }

        @Override
        public boolean equals(Object another) {
            if (!(another instanceof TokenVariant)) return false;
            TokenVariant t = (TokenVariant)another;
            // Calls equals on the other instance's fields, so if that instance holds a null token
            // or id this throws NullPointerException instead of returning false.
            return t.token.equals(token) && t.variantID.equals(variantID) ;
        }

        @Override
        public int hashCode() {
            // Objects.hash accepts nulls and combines token, then variantID; because equals uses
            // the same two fields, equal objects get equal hashes.
            return java.util.Objects.hash(token, variantID);
        }
    }
