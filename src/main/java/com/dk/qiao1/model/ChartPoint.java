/*
 * One chart point: a text label and a float value. They stay null and 0 until set.
 */
package com.dk.qiao1.model;

/**
 * 图表上的一个点
 */
public class ChartPoint {
    private String label;
    private float value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
