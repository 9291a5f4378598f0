/*
 * Mutable bean for one bus marker on the map: its id and name, heading angle, speed and a LatLng
 * position, all set through setters with no checks.
 */
package com.pridelix.schoolbus.entity;

import com.google.android.gms.maps.model.LatLng;

/**
 * A bus as drawn on the map.
 */
public class SchoolBusEntity {
    private String ID;
    private String name;
    /**
     * angle and speed are whole numbers, and the shown code gives them no unit or range.
     */
    private int angle;
    private int speed;
    private LatLng position;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
