package com.inet.xportal.nosql.web.message;

import java.io.Serializable;
import java.util.List;

/**
 * it is a message that batch executes composite statements.
 *
 */
public class SStatementMessage implements Serializable {

    private static final long serialVersionUID = -8344672089917000989L;

    /**
     * The list is kept by reference, so later changes by the sender show through getUuids.
     */
    private final List<String> uuids;

    /**
     * the constructor
     *
     * @param uuids statement uuid collection
     */
    public SStatementMessage(List<String> uuids) {
        this.uuids = uuids;
    }

    /**
     * the uuids getter
     *
     * @return statement uuid collection
     */
    public List<String> getUuids() {
        return uuids;
    }

}
