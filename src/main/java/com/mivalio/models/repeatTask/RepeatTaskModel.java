/*
 * Holds a repeat schedule as plain fields: a mode string, the number of occurrences after which it
 * ends, and a list of per-day flags.
 */
package com.mivalio.models.repeatTask;

import java.util.ArrayList;

/**
 * A repeating task's mode, occurrence count and weekday flags (Sunday first, 1 = repeat day).
 */
public class RepeatTaskModel {
    private String repeatTaskMode;
    /**
     * Primitive, so an absent count reads as 0.
     */
    private int endsAfterOccurances;
    /**
     * With Sunday first, index 0 is Sunday, so repeating on Sunday and Wednesday gives [1, 0, 0,
     * 1, 0, 0, 0].
     */
    private ArrayList<Integer> repeatTaskWeekDays;

    public String getRepeatTaskMode() { return repeatTaskMode; }
    public void setRepeatTaskMode(String repeatTaskMode) { this.repeatTaskMode = repeatTaskMode; }
    public int getEndsAfterOccurances() { return endsAfterOccurances; }
    public void setEndsAfterOccurances(int endsAfterOccurances) { this.endsAfterOccurances = endsAfterOccurances; }
    public ArrayList<Integer> getRepeatTaskWeekDays() { return repeatTaskWeekDays; }
    public void setRepeatTaskWeekDays(ArrayList<Integer> repeatTaskWeekDays) { this.repeatTaskWeekDays = repeatTaskWeekDays; }
}
