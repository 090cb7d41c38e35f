package com.inet.xportal.web.interfaces;

public abstract class WebDataService {

    /**
     * Gets the data ref.
     *
     * @return the data ref
     */
    public abstract Object getData();

    /**
     * Checks if is map iterator.
     *
     * @return true, if is map iterator
     */
    public boolean isMapIterator() {
        // Defaults to false. Only subclasses that override this return true.
        return false;
    }

}
