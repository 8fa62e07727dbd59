/*
 * Holds a table of performance rows under a header of labels. In each row, column 0 is an id,
 * column 1 a display label, and the columns from index 6 onward are period values aligned with the
 * labels from index 6. The getters cut out that period section, turning empty cells into -1 and
 * other cells into floats. They return either values per selected id with a theme color attached,
 * or a flat list for one id. Equality compares the labels and every row, and ignores the date.
 */
package com.ralrito.data;

import android.text.TextUtils;

import com.ralrito.ui.util.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PerformanceHistory {

    private final String[] labels;
    private final List<String[]> values;
    private final String date;

    public PerformanceHistory(String[] labels, List<String[]> values, String date) {
        this.labels = labels;
        this.values = values;
        this.date = date;
    }

    public String[] getLabels() {
        return labels;
    }

    public List<String[]> getValues() {
        return values;
    }

    // Period columns start at index 6
    public String[] getPeriodLabels() {
        // With 9 labels this returns labels 6 to 8, three entries; fewer than 6 labels makes
        // subList throw IndexOutOfBoundsException.
        List<String> periodLabels = new ArrayList<>();
        periodLabels.addAll(Arrays.asList(labels).subList(6, labels.length));
        return periodLabels.toArray(new String[periodLabels.size()]);
    }

    /**
     * Keeps the rows whose id is in ids, in row order, and each kept row yields one value per
     * period label. A non-empty cell that is not a number throws NumberFormatException. With 8
     * labels, a row ending in "12.5" and "" gives [12.5, -1.0].
     */
    public List<PerformanceData> getPeriodValues(List<String> ids) {
        List<PerformanceData> periodData = new ArrayList<>();
        for (int j = 0; j < values.size(); j++) {
            List<Float> periodValues = new ArrayList<>();
            String[] array = values.get(j);
            if (ids.contains(array[0])) {
                for (int i = 6; i < labels.length; i++) {
                    if (TextUtils.isEmpty(array[i])) {
                        periodValues.add(-1f);
                    } else {
                        periodValues.add(Float.valueOf(array[i]));
                    }
                }
                periodData.add(new PerformanceData(array[0], array[1], ThemeManager.getInstance().getFilterColorById(array[0]), periodValues));
            }
        }
        return periodData;
    }

    /**
     * Concatenates the period values of every row whose id equals id, so a duplicated id yields a
     * longer list. No labels or no match gives an empty list, and a row with a null id throws
     * NullPointerException.
     */
    public List<Float> getAvailabilityValuesById(String id) {
        List<Float> periodValues = new ArrayList<>();
        if (labels.length != 0) {
            for (int j = 0; j < values.size(); j++) {
                String[] array = values.get(j);
                if (array[0].equals(id)) {
                    for (int i = 6; i < labels.length; i++) {
                        if (i < labels.length && TextUtils.isEmpty(array[i])) {
                            periodValues.add(-1f);
                        } else {
                            periodValues.add(Float.valueOf(array[i]));
                        }
                    }
                }
            }
        }
        return periodValues;
    }

    public String getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PerformanceHistory that = (PerformanceHistory) o;

        // The date is not part of equality, so the same table on two dates compares equal.
        return Arrays.equals(labels, that.labels) && isValuesEqual(that.values);
    }

    @Override
    public int hashCode() {
        // Hashes the labels only, which stays consistent with equals because equal histories have
        // equal labels.
        return Arrays.hashCode(labels);
    }

    private boolean isValuesEqual(List<String[]> historyValues) {
        if (values != null) {
            return checkHistoryValues(historyValues);
        } else {
            return historyValues == null;
        }
    }

    private boolean checkHistoryValues(List<String[]> historyValues) {
        if (values == null || historyValues == null || (values.size() != historyValues.size())) {
            return false;
        }
        for (int i = 0; i < historyValues.size(); i++) {
            if (!Arrays.equals(values.get(i), historyValues.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * As a non-static inner class, each PerformanceData keeps a reference to the
     * PerformanceHistory that created it and needs one to be constructed.
     */
    public class PerformanceData {

        private String id;
        private String label;
        private int color;
        private List<Float> values;

        public PerformanceData(String id, String label, int color, List<Float> values) {
            this.id = id;
            this.label = label;
            this.color = color;
            this.values = values;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public int getColor() {
            return color;
        }

        public List<Float> getValues() {
            return values;
        }

    }

}
