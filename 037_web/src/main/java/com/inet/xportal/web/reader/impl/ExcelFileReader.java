/*
 * Reads the first sheet of an uploaded workbook and takes its first row as header names. Each
 * later row goes to next as a map from header name to raw cell value, together with the manager in
 * params[1]. The row stream and workbook close through try-with-resources, and the finally block
 * closes the input stream and deletes the file.
 */
package com.inet.xportal.web.reader.impl;

import com.inet.xportal.web.reader.FileReaderAbstract;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.dhatim.fastexcel.reader.Cell;
import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;

/**
 * Excel Reader Example
 *
 * @param <M>
 */
public abstract class ExcelFileReader<M> extends FileReaderAbstract<Map<String, Object>, M> {

    @SuppressWarnings("resource")
    @Override
    public void execute(final Object... params) throws Exception {
        logger.debug("ExcelFileReader {}", params);
        if (params != null && params.length > 1) {
            String path = (String) params[0];
            FileInputStream inputStream = null;
            File file = new File(path);
            if (file.exists()) {
                logger.debug("File {} is reading ...", path);
                try {
                    inputStream = new FileInputStream(file);
                    try (ReadableWorkbook wb = new ReadableWorkbook(inputStream)) {
                        try (Stream<Row> stream = wb.getFirstSheet().openStream()) {
                            List<String> headers = new ArrayList<>();
                            stream.forEach(row -> {
                                Map<String, Object> rowFields = new HashMap<>();
                                // A row counts as the header while no headers have been collected,
                                // so a header row with no cells makes the next row the header.
                                // Blank header cells become "".
                                final boolean headerRow = headers.isEmpty();
                                for (int i = 0; i < row.getCellCount(); i++) {
                                    if (headerRow) {
                                        headers.add(row.getCellAsString(i).orElse(""));
                                    } else {
                                        Cell cell = row.getCell(i);
                                        // Cells beyond the last header, and null cells, are
                                        // skipped, so they never reach next.
                                        if (cell != null && i < headers.size()) {
                                            rowFields.put(headers.get(i), cell.getValue());
                                        }
                                    }
                                }
                                // The header row always leaves this map empty, so it is never
                                // passed on, and neither is a data row with no usable cells.
                                if (rowFields.size() > 0) {
                                    this.next(headers, (M) params[1], rowFields);
                                }
                            });
                        }
                    }
                } finally {
                    // closeQuietly accepts null, which covers a FileInputStream constructor that
                    // threw before the assignment.
                    IOUtils.closeQuietly(inputStream);
                    file.delete();
                }
            }
        }
    }

}
