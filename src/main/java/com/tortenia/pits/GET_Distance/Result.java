/*
 * Value object for parsed routes. It carries one list of lat/lon maps per route, a list of route
 * durations as whole numbers, and the order of the request they answer.
 */
package com.tortenia.pits.GET_Distance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Result {
    private ArrayList<Integer> time;
    private List<List<HashMap<String, String>>> points;
    private int order;
    /**
     * Stores the lists by reference, so later changes by the caller show through the getters.
     */
    public Result(List<List<HashMap<String, String>>> points,
                  ArrayList<Integer> time, int order) {
        this.time = time;
        this.points = points;
        this.order = order;
    }

    public ArrayList<Integer> getTime() {
        return time;
    }

    public List<List<HashMap<String, String>>> getPoints() {
        return points;
    }

    public void setPoints(List<List<HashMap<String, String>>> points) {
        this.points = points;
    }

    public void setTime(ArrayList<Integer> time) {
        this.time = time;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
