/*
 * Declares four fixed constants: one dashboard kind and three search kinds.
 */
package com.inet.xportal.nosql.web.data;

public enum ConvergeType {
   DASHBOARD,
   FULLSEARCH,
   URGENSEARCH,
   LATESEARCH;
}
