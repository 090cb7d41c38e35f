package com.inet.xportal.xdb.data;

/**
 * Plain int counter starting at zero unless given; addCount adds negatives too and wraps silently
 * on overflow.
 */
public class CountGroup {

    private int count = 0;

    public CountGroup() {
        this( 0 );
    }
    
    /**
     * @param count
     */
    public CountGroup(int count) {
        this.count = count;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    
    /**
     * @param count the count to add 
     */
    public void addCount(int count) {
        this.count += count;
    }
}
