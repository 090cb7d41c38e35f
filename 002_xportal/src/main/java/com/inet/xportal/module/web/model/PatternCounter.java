/*
 * Builds successive code strings from a prefix and four counters that roll over like an odometer.
 * next changes the counters in place and then formats them. The setters let a caller restore saved
 * counts so the sequence resumes where it stopped.
 */
package com.inet.xportal.module.web.model;

public class PatternCounter {
    
    private String uuid;
    private String prefix;
    private int clsACount = 0;
    private int clsBCount = 0;
    private int clsCCount = 0;
    private int clsDCount = 0;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getClsACount() {
        return clsACount;
    }

    public void setClsACount(int clsACount) {
        this.clsACount = clsACount;
    }

    public int getClsBCount() {
        return clsBCount;
    }

    public void setClsBCount(int clsBCount) {
        this.clsBCount = clsBCount;
    }

    public int getClsCCount() {
        return clsCCount;
    }

    public void setClsCCount(int clsCCount) {
        this.clsCCount = clsCCount;
    }

    public int getClsDCount() {
        return clsDCount;
    }

    public void setClsDCount(int clsDCount) {
        this.clsDCount = clsDCount;
    }

    // advances the counter, carrying over into the higher parts, and returns prefix + A.BB.CC.DDD
    public String next() {
        clsDCount ++;
        if(clsDCount > 999) {
            clsDCount = 0;
            clsCCount ++;
            if(clsCCount > 99) {
                clsCCount = 0;
                clsBCount ++;
                if(clsBCount > 99) {
                    clsBCount = 0;
                    // The first part has no upper limit, so it grows past one digit instead of
                    // wrapping.
                    clsACount ++;
                }                
            }
        }
        // Padding fixes the second and third parts at two digits and the last at three. A null
        // prefix makes the result begin with the text null.
        return prefix+String.format("%d", clsACount)+"."+String.format("%02d", clsBCount)+"."+String.format("%02d", clsCCount)+"."+String.format("%03d", clsDCount);
    }
    
}
