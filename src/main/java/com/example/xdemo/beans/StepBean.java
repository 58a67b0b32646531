/*
 * Immutable step shown by StepsView. state picks the dot colour, and day is drawn under the dot
 * when it is not empty.
 */
package com.example.xdemo.beans;

/**
 * Description    : 签到步骤，state 1 已签到，0 今天，-1 未到
 */
public class StepBean {
    private int state;
    private int number;
    private String day;

    public StepBean(int state, int number, String day) {
        this.state = state;
        this.number = number;
        this.day = day;
    }

    public int getState() {
        return this.state;
    }

    public int getNumber() {
        return this.number;
    }

    public String getDay() {
        return this.day;
    }
}
