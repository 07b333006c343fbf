/*
 * Splits the day's 144 ten-minute slots into rows of intervalMinutes each, for a grid display.
 * Each row map holds "data", the slot arrays for that span, and "time", a label for its start
 * minute. columns/2 empty maps pad the rows before and after. buildRows keeps the passed grid by
 * reference.
 */
package app.devices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ResUtils;

public class TimeGridModel {
    public char[][] grid; // 网格
    public Map<String, Object> currentRow;

    public int intervalMinutes = 60; // 默认60分钟
    public int columns = 8;
    public List<Map<String, Object>> rows; // 行数据
    public int position; // 当前时间点
    public int hour = 0;
    public int minute = 0;
    public Calendar calendar;
    public boolean dirty = false;

    public TimeGridModel() {
        // 144 is 24 × 60 / 10 ten-minute slots. The inner arrays stay null until buildRows
        // receives a real grid.
        grid = new char[144][];
        rows = new ArrayList<>();
    }

    /**
     * 设置时间片大小（分钟）并重建行数据
     */
    public void setIntervalMinutes(int interval) {

        intervalMinutes = interval;
        rows.clear();
        buildRows(grid);
    }

    public void clearRows() {
        rows.clear();
    }

    // 创建空白网格
    public char[][] createEmptyGrid() {
        // Each slot holds 5 chars, all set to '\0'.
        char[][] grid = new char[144][5];
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                grid[i][j] = '\0';
            }
        }
        return grid;
    }

    public int getTotalMinutes() {
        // For example, hour 2 and minute 30 give 150.
        return hour * 60 + minute;
    }

    public int getPosition() {
        return position;
    }

    public void buildRows(char[][] src) {
        if (rows != null) {
            rows.clear();
        }

        grid = src;
        // With 30-minute intervals this gives 48 rows of 3 slots each, and row i takes slots 3i to
        // 3i+2. An interval below 10 gives rows with no slots.
        int totalTimeBlocks = 60 * 24 / intervalMinutes;
        int totalSubTimeBlocks = intervalMinutes / 10;
        // With the default of 8 columns, 4 empty rows go before and after, so the default
        // 60-minute setting yields 24 + 8 = 32 rows.
        for (int i = 0; i < columns / 2; i++) {
            currentRow = new HashMap<>();
            rows.add(currentRow);
        }
        for (int i = 0; i < totalTimeBlocks; i++) {
            String timeLabel = ResUtils.formatMinutes(i * intervalMinutes);
            System.out.println("time:" + timeLabel);
            char[][] timeBlock = new char[totalSubTimeBlocks][];
            currentRow = new HashMap<>();
            for (int j = 0; j < totalSubTimeBlocks; j++) {
                char[] tenMinutesSlice = src[i * totalSubTimeBlocks + j];
                timeBlock[j] = tenMinutesSlice;
            }
            currentRow.put("data", timeBlock);
            currentRow.put("time", timeLabel);
            rows.add(currentRow);
        }
        for (int i = 0; i < columns / 2; i++) {
            currentRow = new HashMap<>();
            rows.add(currentRow);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
