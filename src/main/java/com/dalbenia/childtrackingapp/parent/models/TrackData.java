package com.dalbenia.childtrackingapp.parent.models;

/**
 * One recorded position of a child: where, the battery level then, and the time of day.
 */
public class TrackData {
    private double lat;
    private double lng;
    private int battery;
    private String time;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The time-frame spinner labels each row with this, so it is the time.
     */
    @Override
    public String toString() {
        return time;
    }
}
