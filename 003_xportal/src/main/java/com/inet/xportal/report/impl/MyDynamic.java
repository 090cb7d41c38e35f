/*
 * Serves sample data by name and caches each result per instance under the alias, or under the
 * name when the alias is empty. For "employee" or "MyReportService", it builds four fixed
 * employees plus one extra row per parameter, and wraps them in a map when parameters are given.
 * Any other name yields an OhMyGod object. The two String-array overloads turn key/value pairs or
 * "key=value" strings into a parameter map and then delegate to the map overload.
 */
package com.inet.xportal.report.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.util.StringUtils;

public class MyDynamic {
    /**
     * Holds one result per key for the life of the instance. Once a key is cached, later calls
     * with that key get the cached value back, whatever parameters they pass.
     */
    Map<String, Object> cache = new HashMap<>();
    Map<String, String> calias = new HashMap<>();

    public Object exec(String name, String alias, Map<String, Object> params) {
        System.out.println("????");
        String key = alias;
        // A null or empty alias falls back to the name, so exec("employee", null, p) and
        // exec("employee", "", p) share the key "employee".
        if (!StringUtils.hasLength(key)){
            key = name;
        }
        if (!cache.containsKey(key)) {
            if ("employee".equals(name)||"MyReportService".equals(name)) {
                Calendar cal = Calendar.getInstance();
                cal.set(1970, 12, 2);
                Date bd1 = cal.getTime();
                cal.set(1980, 2, 15);
                Date bd2 = cal.getTime();
                cal.set(1976, 7, 20);
                Date bd3 = cal.getTime();
                cal.set(1968, 5, 6);
                Date bd4 = cal.getTime();
                List list = new ArrayList();
                list.add(new test.Employee("Derek", 35, 3000.0, 0.30, bd1));
                list.add(new test.Employee("Elsa", 28, 1500.0, 0.15, bd2));
                list.add(new test.Employee("Oleg", 32, 2300.0, 0.25, bd3));
                list.add(new test.Employee("Neil", 34, 2500.0, 0.00, bd4));
                // With parameters, the cached value is a one-entry map from the derived key to the
                // list; without them, it is the bare list.
                if (params!=null && params.size()>0){
                    // the first parameter name (without "query_") becomes the result key
                    String param1=null;
                    // param1 comes from the first key in the map's iteration order. Example:
                    // "query_dept" gives param1 "dept", and "dept" stays "dept".
                    for (String sval: params.keySet()){
                        if (param1==null){
                            if (sval.startsWith("query_")){
                                param1 = sval.substring(6);
                            } else {
                                param1 = sval;
                            }
                        }
                        // Each parameter adds a row whose name shows its key and value, so
                        // dept=sales becomes "dept[ sales]".
                        list.add(new test.Employee(sval+"[ "+params.get(sval)+"]", 34, 2500.0, 0.00, bd4));
                    }
                    System.out.println(param1);
                    Map mval = new HashMap();
                    mval.put(param1, list);
                    cache.put(key, mval);
                } else {

                    cache.put(key, list);
                }
            } else {
                OhMyGod myGod = new OhMyGod();
                myGod.setName("Alex Test " + name);
                myGod.setMytime(new Date());
                myGod.setAge(123);
                cache.put(key, myGod);
            }
        }
        return cache.get(key);
    }

    /**
     * Each array is either a key/value pair or a single "key=value" string. Example: {"a","1"} and
     * {"a=1"} both give a→"1", while {"b"} gives b→"". With no arrays, data stays null and the map
     * overload caches the bare list or object.
     */
    public Object exec(String name, String alias, String[]... params) {
        System.out.println("????? " + params.length);
        Map data = null;
        if (params != null && params.length > 0) {
            data = new HashMap();
            for (String[] p : params) {
                if (p.length>=2){
                    data.put(p[0], p[1]);
                } else {
                    String[] oddObject = p[0].split("=");
                    if (oddObject.length>=2){
                        data.put(oddObject[0], oddObject[1]);
                    } else {
                        data.put(p[0], "");
                    }
                }
            }
        }
        if (data != null) {
            for (String snap: (Set< String>)data.keySet()){
                System.out.println(snap+"["+data.get(snap)+"]");
            }
        }
        return exec(name, alias, data);
    }
    /**
     * Java picks this overload over the varargs one when exactly one String[] is passed. It
     * applies the same parsing, so {"x","y","z"} yields only x→"y".
     */
    public Object exec(String name, String alias, String[] params) {
        Map data = new HashMap();
        if (params.length>=2){
            data.put(params[0], params[1]);
        } else {
            String[] oddObject = params[0].split("=");
            if (oddObject.length>=2){
                data.put(oddObject[0], oddObject[1]);
            } else {
                data.put(params[0], "");
            }
        }
        for (String snap: (Set< String>)data.keySet()){
            System.out.println(snap+"["+data.get(snap)+"]");
        }
        return exec(name, alias, data);
    }
}
