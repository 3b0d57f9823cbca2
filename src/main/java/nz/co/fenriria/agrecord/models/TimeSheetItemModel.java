/*
 * In-memory row for a timesheet list, neither stored nor mapped to JSON. Each constructor fixes a
 * type code that marks the item as a title, a content row with its times, or a day's total.
 */
package nz.co.fenriria.agrecord.models;

import org.joda.time.DateTime;

public class TimeSheetItemModel {
    /**
     * Set only by the constructors and never changed afterwards, so the kind of item is fixed at
     * creation.
     */
    private Integer timeSheetItemType;

    private ValuesRowModel rowData;
    private DateTime itemDate;
    private String startTime;
    private String endTime;
    private Long totalHourMillisecond;

    /**
     * A title item leaves every other field null.
     */
    public TimeSheetItemModel() {
        timeSheetItemType = 1; // this is the title
    }
    /**
     * Start and end times are kept as ready-made strings. The total is in milliseconds, so two
     * hours is 7,200,000.
     */
    public TimeSheetItemModel(ValuesRowModel rowData, DateTime itemDate, String startTime, String endTime, Long totalHourMillisecond) {
        timeSheetItemType = 0; // this is the content
        this.rowData = rowData;
        this.itemDate = itemDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalHourMillisecond = totalHourMillisecond;
    }
    public TimeSheetItemModel(DateTime itemDate, Long totalHourMillisecond) {
        timeSheetItemType = 12; // this is the total hour
        this.itemDate = itemDate;
        this.totalHourMillisecond = totalHourMillisecond;
    }

    public Integer getTimeSheetItemType() {
        return timeSheetItemType;
    }

    public ValuesRowModel getRowData() {
        return rowData;
    }

    public DateTime getItemDate() {
        return itemDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Long getTotalHourMillisecond() {
        return totalHourMillisecond;
    }
}
