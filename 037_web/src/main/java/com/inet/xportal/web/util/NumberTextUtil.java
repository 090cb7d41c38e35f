/*
 * Spells a string of decimal digits as Vietnamese words. group2Read and group3Read read chunks of
 * up to three digits with the language's special forms. groupNRead cuts longer strings into
 * three-digit groups from the right, reads each one and joins them with scale words. Inputs must
 * hold digits only; signs, separators and spaces are not handled.
 */
package com.inet.xportal.web.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

public class NumberTextUtil { 
    /**
     * Index 0 tỷ, 1 triệu and 2 nghìn are the scales groupNRead steps through; 3 trăm and 4 mười
     * are used inside a group.
     */
    private static final String[] UNITS   = { "tỷ", "triệu", "nghìn", "trăm", "mười" };
    /**
     * Indexes 0 to 9 are the digits; 10 mươi follows a tens digit, 11 lăm replaces năm after a
     * tens word, and 12 lẻ fills a zero tens place.
     */
    private static final String[] NUMBERS = { "không", "một", "hai", "ba", "bốn", "năm", "sáu", "bảy", "tám", "chín", "mươi", "lăm", "lẻ" };

    /**
     * Expects two digits, or the single digit 0: 15 gives mười lăm, 35 ba mươi lăm, 17 mười bảy,
     * 30 ba mươi, 42 bốn mươi hai.
     */
    public static String group2Read( String group ) {
        if( !StringUtils.hasLength( group ) ) {
            return "";
        }
        // Checked before the 5 rule, so 05 reads năm, not lăm.
        if( group.charAt( 0 ) == '0' ) {//01
            return NUMBERS[Integer.parseInt( group )];//01=một
        }
        if( group.charAt( 1 ) == '5' ) {//15, 35
            if( group.charAt( 0 ) == '1' ) {//15
                return UNITS[4] + " " + NUMBERS[11];//Mười lăm
            } 
            //35
            return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + NUMBERS[10] + " " + NUMBERS[11];
        }
        if( group.charAt( 0 ) == '1' ) {//10 - 19
            return group.charAt( 1 ) == '0' ? UNITS[4] : UNITS[4] + " " + NUMBERS[Integer.parseInt( group.substring( 1 ) )];
        }
        if( group.charAt( 1 ) == '0' ) {//20, 30
            return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + NUMBERS[10];
        }
        return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + NUMBERS[10] + " " + NUMBERS[Integer.parseInt( group.substring( 1 ) )];
    }

    /**
     * E.g. 205 gives hai trăm lẻ năm, 300 ba trăm, 115 một trăm mười lăm and 123 một trăm hai mươi
     * ba; 000 gives không, which groupNRead treats as an empty group.
     */
    public static String group3Read( String group ) {
        if( !StringUtils.hasLength( group ) ) {
            return "";
        }
        if( group.length() == 1 ) {//1 - 9
            return NUMBERS[Integer.parseInt( group )];
        }
        if( group.length() == 2 ) {
            return group2Read( group ); //nhóm hai
        }
        // A leading zero drops the hundreds word: 018 reads mười tám and 007 reads bảy.
        if( group.charAt( 0 ) == '0' ) {//0 10, 018, 030
            if( group.charAt( 1 ) == '0' ) {//0 0x
                return NUMBERS[Integer.parseInt( group )];//00x => single digit
            } 
            return group2Read( group.substring( 1 ) );//01 - 99
        }
        if( group.charAt( 1 ) == '0' ) { //2 0x
            if( group.charAt( 2 ) == '0' ) {//2 00
                return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + UNITS[3]; //hai trăm
            } 
            return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + UNITS[3] + " " + NUMBERS[12] + " " + NUMBERS[Integer.parseInt( group.substring( 2 ) )];//2 01
        }
        //1 23
        if( group.charAt( 2 ) == '5' ) {//nhóm lăm
            if( group.charAt( 1 ) == '1' ) {//nhóm Mười lăm
                return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + UNITS[3] + " " + UNITS[4] + " " + NUMBERS[11];//một trăm mười lăm
            } 
            //một trăm [hai mươi] lăm
            return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + UNITS[3] + " " + NUMBERS[Integer.parseInt( group.substring( 1, 2 ) )] + " " + NUMBERS[10] + " " + NUMBERS[11];
        }
        if( group.charAt( 2 ) == '0' ) {//một trăm hai mươi
            if( group.charAt( 1 ) == '1' ) {//một trăm mười
                return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + UNITS[3] + " " + UNITS[4];
            }
            return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + UNITS[3] + " " + NUMBERS[Integer.parseInt( group.substring( 1, 2 ) )] + " " + NUMBERS[10];
        }
        if( group.charAt( 1 ) == '1' ) {//một trăm [mười tám]
            return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + UNITS[3] + " " + UNITS[4] + " " + NUMBERS[Integer.parseInt( group.substring( 2 ) )];
        }
        return NUMBERS[Integer.parseInt( group.substring( 0, 1 ) )] + " " + UNITS[3] + " " + NUMBERS[Integer.parseInt( group.substring( 1, 2 ) )] + " " + NUMBERS[10] + " " + NUMBERS[Integer.parseInt( group.substring( 2 ) )];
    }

    public static String groupNRead( String number ) {
        if( !StringUtils.hasLength( number ) ) {
            return "";
        } 
        if( number.length() <= 3 ) {
            return group3Read( number );
        }

        List<String> groups = new ArrayList<>();
        // Groups are collected lowest first, with a shorter prefix last: 1234567 yields 567, 234
        // and 1.
        for( int i = 0; i < number.length(); i += 3 ) {
            if( number.length() - i < 3 ) {
                groups.add( group3Read( number.substring( 0, number.length() - i ) ) );
            } else {
                groups.add( group3Read( number.substring( number.length() - i - 3, number.length() - i ) ) );
            }
        }
        String result = "";
        int level = 2;
        // level indexes UNITS and steps down once for each group above the lowest, so 1234567
        // becomes một triệu hai trăm ba mươi bốn nghìn năm trăm sáu mươi bảy.
        for( int i = 0; i < groups.size(); i++ ) {
            // A zero group adds no words but still uses up its scale: 1000000 gives một triệu and
            // 1005 gives một nghìn năm, while an all-zero input longer than three digits gives an
            // empty string.
            if( NUMBERS[0].equals( groups.get( i ) ) ) { // => không
                // 0 00, the lowest group carries no unit
                if( i > 0 ) {
                    // zero billion group with non-zero higher groups still carries "tỷ"
                    if( level == 0 && i < groups.size() - 1 && !number.substring( 0, number.length() - 3 * i - 3 ).matches( "0*" ) ) {
                        // Keeps tỷ when the billions group is zero but a higher group is not, e.g.
                        // 1000000000000 becomes một nghìn tỷ.
                        result = StringUtils.hasLength( result ) ? UNITS[0] + " " + result : UNITS[0];
                    }
                    level--;
                }
            } else {
                if( StringUtils.hasLength( result ) ) {
                    //0 01
                    result = groups.get( i ) + " " + UNITS[level] + " " + result;
                    level--;
                } else if( i > 0 ) {
                    //first non-zero group above the lowest one
                    result = groups.get( i ) + " " + UNITS[level];
                    level--;
                } else {
                    //first one
                    result = groups.get( i );
                }
            }
            // After tỷ the cycle restarts at nghìn, so higher groups read as nghìn tỷ, triệu tỷ
            // and so on.
            if( level < 0 ) {
                level = 2;
            }
        }
        return result;
    }

}
