/*
 * Reads an uploaded CSV file and passes each data row to next as a map keyed by the names in the
 * header row, together with the manager. paramBuiler builds the array that execute later unpacks
 * by position: index 0 is the path, 1 the manager, and 2 an optional separator. The file is
 * deleted after reading, even when parsing fails.
 */
package com.inet.xportal.web.reader.impl;

import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.reader.FileReaderAbstract;
import com.inet.xportal.web.util.XParamUtils;

import de.siegmar.fastcsv.reader.CommentStrategy;
import de.siegmar.fastcsv.reader.CsvReader;
import de.siegmar.fastcsv.reader.CsvRow;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.shiro.util.StringUtils;

/**
 * File Reader for CSV
 *
 * @param <M>
 */

public abstract class CSVFileReader<M> extends FileReaderAbstract<Map<String, String>, M> {

    @Override
    protected Object[] paramBuiler(final M manager, final FileUploadAction uploadAction, final String path,
            final String file) {
        // The separator comes from the request parameters, and only its first character is used
        // later; an empty value is left out so that execute falls back to its default.
        String sprator = XParamUtils.getString("separator", uploadAction.getRequestParams());
        if (StringUtils.hasLength(sprator)) {
            return new Object[] { path, manager, sprator };
        }
        return new Object[] { path, manager };
    }

    @SuppressWarnings("resource")
    @Override
    public void execute(final Object... params) throws Exception {
        logger.debug("CSVFileReader {}", params);
        if (params != null && params.length > 1) {
            String path = (String) params[0];
            File csvFile = new File(path);
            if (csvFile.exists()) {
                // The default is ';' when no third parameter was packed, and a multi-character
                // separator is cut to its first character at the builder.
                String sprator = ";";
                if (params.length > 2) {
                    sprator = (String) params[2];
                }
                logger.debug("File {} is reading with {} separator", path, sprator);
                CsvReader.CsvReaderBuilder builder = CsvReader.builder()
                        .fieldSeparator(sprator.charAt(0))
                        .quoteCharacter('"')
                        .commentStrategy(CommentStrategy.SKIP)
                        .commentCharacter('#')
                        .skipEmptyRows(true)
                        .errorOnDifferentFieldCount(false);
                try (CsvReader reader = builder.build(csvFile.toPath(), Charset.forName("UTF-8"))) {

                    // The reader makes a single pass over the file, so taking the first row here
                    // as the header leaves the forEach below to start at the second row.
                    Optional<CsvRow> csvHeader = reader.stream().findFirst();
                    csvHeader.ifPresent(row -> {
                        final List<String> fields = row.getFields();
                        reader.forEach(csvRow -> {
                            Map<String, String> rowFields = new HashMap<>();
                            // The loop stops at the shorter of the header and the row, so extra
                            // fields are dropped and missing ones are absent from the map; for
                            // example, header a;b;c and row 1;2 give {a=1, b=2}. When two header
                            // names are the same, the later column overwrites the earlier one.
                            for (int i = 0; i < fields.size() && i < csvRow.getFieldCount(); i++) {
                                rowFields.put(fields.get(i), csvRow.getField(i));
                            }
                            logger.debug("Row {} is parsing with header {}", rowFields, fields);
                            this.next(fields, (M) params[1], rowFields);
                        });
                    });
                } finally {
                    // Runs whether parsing succeeded or threw; a path that does not exist is
                    // skipped entirely and never deleted.
                    csvFile.delete();
                }
            }
        }
    }
}
