package com.inet.xportal.framecore.data;

import com.inet.xportal.framecore.model.RecordProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail report: the column labels, and one row per record with the values of the chosen
 * request data attributes in column order.
 */
public class DetailReportDTO {

    private List<String> cols = new ArrayList<String>();
    private List<Row> items = new ArrayList<Row>();

    public void add(RecordProcess record, List<Object> values) {
        items.add(new Row(record, values));
    }

    public List<String> getCols() {
        return cols;
    }

    public void setCols(List<String> cols) {
        this.cols = cols;
    }

    public List<Row> getItems() {
        return items;
    }

    public int getTotal() {
        return items.size();
    }

    /**
     * One record and its attribute values.
     */
    public static class Row {

        private final RecordProcess record;
        private final List<Object> values;

        public Row(RecordProcess record, List<Object> values) {
            this.record = record;
            this.values = values;
        }

        public RecordProcess getRecord() {
            return record;
        }

        public List<Object> getValues() {
            return values;
        }
    }
}
