/*
 * Plain record for one hospital: id, name, address, a lat/lon position and two flags.
 */
package com.braritro.aom.models;

public class Hospital {
    private int id;
    private String name;
    private String address;
    private double lat;
    private double lon;
    /**
     * Both flags default to false until set.
     */
    private boolean other;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Returns a Boolean boxed from the primitive field, so it is never null and can be unboxed
     * without a null check.
     */
    public Boolean getOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
