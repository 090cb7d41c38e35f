/*
 * Shared DynamicReports styles, a report template and footer and title components, all held as
 * static builders that report code can reuse. The styles build on one another: rootStyle pads by
 * 2, the bold styles extend it, and the column, group and subtotal styles inherit from these, so a
 * change near the root reaches every style below it. The report template attaches these styles to
 * columns, column titles, groups and subtotals. createTitleComponent builds a new title component
 * from the bold styles on each call.
 */
package com.inet.xportal.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;
import static net.sf.dynamicreports.report.builder.DynamicReports.template;

import java.awt.Color;
import java.util.Locale;

import net.sf.dynamicreports.report.builder.ReportTemplateBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;

/**
 * The default look of the DynamicReports reports: styles, the report template, the title (report
 * header and label over a line) and the page footer (page x of y).
 */
public final class TemplateDefault {

    /**
     * Root of every style in this class, so the padding of 2 applies to all of them.
     */
    public static final StyleBuilder rootStyle = stl.style().setPadding(2);
    public static final StyleBuilder boldStyle = stl.style(rootStyle).bold();
    public static final StyleBuilder boldCenteredStyle = stl.style(boldStyle)
            .setTextAlignment(HorizontalTextAlignment.CENTER, VerticalTextAlignment.MIDDLE);
    /**
     * Inherits bold text and centring from boldCenteredStyle and adds an 18 point size; the title
     * label uses it.
     */
    public static final StyleBuilder bold18CenteredStyle = stl.style(boldCenteredStyle).setFontSize(18);
    public static final StyleBuilder columnStyle = stl.style(rootStyle).setVerticalTextAlignment(VerticalTextAlignment.MIDDLE);
    /**
     * Column headers keep the middle vertical alignment of columnStyle and add bold, centred text,
     * a 1 point border and a light gray background.
     */
    public static final StyleBuilder columnTitleStyle = stl.style(columnStyle).bold()
            .setHorizontalTextAlignment(HorizontalTextAlignment.CENTER).setBorder(stl.pen1Point())
            .setBackgroundColor(Color.LIGHT_GRAY);
    public static final StyleBuilder groupStyle = stl.style(boldStyle).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT);
    public static final StyleBuilder subtotalStyle = stl.style(boldStyle).setTopBorder(stl.pen1Point());

    /**
     * The English locale governs how values in the report are formatted; even rows are highlighted
     * both in the detail band and in crosstabs.
     */
    public static final ReportTemplateBuilder reportTemplate = template()
            .setLocale(Locale.ENGLISH)
            .setColumnStyle(columnStyle)
            .setColumnTitleStyle(columnTitleStyle)
            .setGroupStyle(groupStyle)
            .setGroupTitleStyle(groupStyle)
            .setSubtotalStyle(subtotalStyle)
            .highlightDetailEvenRows()
            .crosstabHighlightEvenRows();

    /**
     * The footer uses the bold centred style plus a 1 point top border, which separates it from
     * the body above.
     */
    public static final ComponentBuilder<?, ?> footerComponent = cmp.pageXofY()
            .setStyle(stl.style(boldCenteredStyle).setTopBorder(stl.pen1Point()));

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private TemplateDefault() {
    }

    /**
     * The title: the header on the left, the label on the right, a line and a gap under them.
     */
    public static ComponentBuilder<?, ?> createTitleComponent(String header, String label) {
        // Three rows are built: header and label side by side, then a line, then a 10 point gap.
        // The alignment set on each text overrides its style, so the label sits on the right even
        // though bold18CenteredStyle centres it. For example, header "North branch" and label
        // "Invoices" print the first at the left in plain bold and the second at the right in 18
        // point.
        return cmp.horizontalList()
                .add(cmp.text(header).setStyle(boldStyle).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT),
                        cmp.text(label).setStyle(bold18CenteredStyle).setHorizontalTextAlignment(HorizontalTextAlignment.RIGHT))
                .newRow()
                .add(cmp.line())
                .newRow()
                .add(cmp.verticalGap(10));
    }
}
