/*
 * Collects the $-names used in a report template. analysis first strips the text between comment
 * markers, and variables then scans the rest for each $ and grows a name one character at a time
 * while it still matches PARAM_PATTERN. Each name is recorded once, and a name followed directly
 * by a dot is collected separately and removed from the result at the end. An empty template or a
 * comment without a proper end gives null.
 */
package com.inet.xportal.web.report;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

/**
 * Parser to extract variables from a report
 */
public class ReportParser {

    public static final String COMMENT_START = "<!--";
    public static final String COMMENT_END = "-->";
    public static final String PARAM_START = "$";
    public static final String PARAM_IGNORE = ".";
    // allow only a-zA-Z0-9, !, {, }, ',', - and _ after a $
    public static final String PARAM_PATTERN = "(\\" + PARAM_START + ")+[[!][{]a-zA-Z0-9,\\-,_[}]]*";

    /**
     * Return all variables in the String template
     * 
     * @param template
     * @return
     */
    public static List<String> variables(String template) {
        StringBuffer text = analysis(template);
        if (text != null && text.length() > 0) {
            List<String> parameters = new ArrayList<>();
            List<String> ignores = new ArrayList<>();
            int current = 0;
            while (current < text.length()) {
                int firstParameter = text.indexOf(PARAM_START, current);
                if (firstParameter >= 0) {
                    int idx = firstParameter + 1;
                    String variable = PARAM_START;
                    while (idx < text.length()) {
                        // Takes one character and advances idx past it.
                        String nextVariable = text.substring(idx++, idx);
                        // In "$a.b", "$a" goes to ignores and "b" is not part of any name.
                        if (PARAM_IGNORE.equals(nextVariable)) {
                            if (variable != null && !ignores.contains(variable)) {
                                ignores.add(variable);
                            }
                            break;
                        }
                        nextVariable = variable + nextVariable;
                        // matches tests the whole string: for "$ab c", "$a" and "$ab" match, "$ab
                        // " fails, and idx steps back onto the space before "$ab" is recorded.
                        // Repeated dollars count as one name, so "$$x" gives "$$x".
                        if (nextVariable.matches(PARAM_PATTERN)) {
                            variable = nextVariable;
                            // At the end of the text, the name built so far falls through to be
                            // recorded.
                            if (idx < text.length()) {
                                continue;
                            }
                        } else {
                            // Stepping back lets the ending character be scanned again, so in
                            // "$a$b" the second $ still starts a new name.
                            idx--;
                        }
                        if (variable != null && !parameters.contains(variable)) {
                            parameters.add(variable);
                        }
                        break;
                    }
                    // Scanning resumes at the character that ended the name.
                    current = idx;
                } else {
                    // No further $ remains, so the loop ends.
                    current = text.length();
                }
            }
            // A name used both plainly and before a dot is dropped entirely; for example, "$a and
            // $a.b" gives an empty list.
            for (String ne : ignores) {
                parameters.remove(ne);
            }
            return parameters;
        }
        // Null, not an empty list, means there was no text to scan.
        return null;
    }

    /**
     * remove all text between <!-- and -->
     */
    private static StringBuffer analysis(String template) {
        // Null and empty templates both return null.
        if (!StringUtils.hasLength(template)) {
            return null;
        }
        // Splitting on the comment start drops trailing empty pieces, and every piece after the
        // first began inside a comment.
        String[] firstCloseComment = template.split(COMMENT_START);
        StringBuffer text = new StringBuffer(firstCloseComment[0]);
        for (int i = 1; i < firstCloseComment.length; i++) {
            String string = firstCloseComment[i];
            // Only the text after the last comment end in each piece is kept; "a<!--x-->b" splits
            // into "a" and "x-->b", end is 1, and "ab" remains. An end that is missing, or at
            // index 0 as in "<!---->", makes the whole result null.
            int end = string.lastIndexOf(COMMENT_END);
            if (end <= 0) {
                return null;
            }
            text.append(string.substring(end + COMMENT_END.length()));
        }
        return text;
    }
}
