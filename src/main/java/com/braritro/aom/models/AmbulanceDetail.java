/*
 * Mutable holder filled field by field from the ambulance status reply. Scalar setters overwrite
 * their field. The list setters for equipment, hospitals, each staff role and addresses append one
 * element per call to lists that are created empty with the object, so those getters never return
 * null. Only staffList is replaced whole, with null turned into an empty list, and every getter
 * hands out the live list.
 */
package com.braritro.aom.models;

import java.util.ArrayList;

/**
 * The current request of the user's ambulance, as parsed from the ambulance status reply.
 */
public class AmbulanceDetail {
    /**
     * Stored as given; no unit or range is enforced for speed or bearing.
     */
    private double speed;
    private double bearing;
    /**
     * Unset doubles read as 0.0, so a position that was never parsed looks like 0,0 rather than
     * missing.
     */
    private double currentLat;
    private double currentLng;
    /**
     * Destination and source each come as a separate latitude and longitude pair; nothing here
     * checks their ranges.
     */
    private double destLat;
    private double destLng;
    private double srcLat;
    private double srcLng;
    /**
     * Unset ints read as 0, indistinguishable from a parsed 0.
     */
    private int ambulanceId;
    private String ambulanceNo;
    private String name;
    private String type;
    /**
     * Kept as Strings as parsed, so callers compare text rather than numbers; unset means null.
     */
    private String isOnline;
    private String isDbOnline;
    private String changerPost;
    private int severityLevel;
    private String destination;
    private int changeHospital;
    private String state;
    private int stateId;
    private int aomComplete;
    private String nextState;
    private int stateNum;
    private String fastTrack;
    private String patientName;
    private String diseaseName;
    private String patientAge;
    private String requestNote;
    private int requestId;
    private String requestIdFormated;
    private String departureTime;
    /**
     * Created empty with the object and never reassigned, so these list references stay the same
     * for its whole life.
     */
    private ArrayList<MedicalEquipment> equipmentList = new ArrayList<>();
    private ArrayList<Hospital> hospitalList = new ArrayList<>();
    private ArrayList<Staff> doctorList = new ArrayList<>();
    private ArrayList<Staff> nurseList = new ArrayList<>();
    private ArrayList<Staff> driverList = new ArrayList<>();
    private ArrayList<Staff> emsList = new ArrayList<>();
    private ArrayList<Staff> erList = new ArrayList<>();
    private ArrayList<String> addressList = new ArrayList<>();
    /**
     * Unlike the lists above, replaced as a whole by setStaffList.
     */
    private ArrayList<Staff> staffList = new ArrayList<>();

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public double getCurrentLat() {
        return currentLat;
    }

    public void setCurrentLat(double currentLat) {
        this.currentLat = currentLat;
    }

    public double getCurrentLng() {
        return currentLng;
    }

    public void setCurrentLng(double currentLng) {
        this.currentLng = currentLng;
    }

    public double getDestLat() {
        return destLat;
    }

    public void setDestLat(double destLat) {
        this.destLat = destLat;
    }

    public double getDestLng() {
        return destLng;
    }

    public void setDestLng(double destLng) {
        this.destLng = destLng;
    }

    public double getSrcLat() {
        return srcLat;
    }

    public void setSrcLat(double srcLat) {
        this.srcLat = srcLat;
    }

    public double getSrcLng() {
        return srcLng;
    }

    public void setSrcLng(double srcLng) {
        this.srcLng = srcLng;
    }

    public int getAmbulanceId() {
        return ambulanceId;
    }

    public void setAmbulanceId(int ambulanceId) {
        this.ambulanceId = ambulanceId;
    }

    public String getAmbulanceNo() {
        return ambulanceNo;
    }

    public void setAmbulanceNo(String ambulanceNo) {
        this.ambulanceNo = ambulanceNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getIsDbOnline() {
        return isDbOnline;
    }

    public void setIsDbOnline(String isDbOnline) {
        this.isDbOnline = isDbOnline;
    }

    public String getChangerPost() {
        return changerPost;
    }

    public void setChangerPost(String changerPost) {
        this.changerPost = changerPost;
    }

    public int getSeverityLevel() {
        return severityLevel;
    }

    public void setSeverityLevel(int severityLevel) {
        this.severityLevel = severityLevel;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public int getChangeHospital() {
        return changeHospital;
    }

    public void setChangeHospital(int changeHospital) {
        this.changeHospital = changeHospital;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getAomComplete() {
        return aomComplete;
    }

    public void setAomComplete(int aomComplete) {
        this.aomComplete = aomComplete;
    }

    public String getNextState() {
        return nextState;
    }

    public void setNextState(String nextState) {
        this.nextState = nextState;
    }

    public int getStateNum() {
        return stateNum;
    }

    public void setStateNum(int stateNum) {
        this.stateNum = stateNum;
    }

    public String getFastTrack() {
        return fastTrack;
    }

    public void setFastTrack(String fastTrack) {
        this.fastTrack = fastTrack;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getRequestNote() {
        return requestNote;
    }

    public void setRequestNote(String requestNote) {
        this.requestNote = requestNote;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getRequestIdFormated() {
        return requestIdFormated;
    }

    public void setRequestIdFormated(String requestIdFormated) {
        this.requestIdFormated = requestIdFormated;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    /**
     * Returns the live list; adding or removing through it changes this object.
     */
    public ArrayList<MedicalEquipment> getEquipmentList() {
        return equipmentList;
    }

    /** Appends one item. */
    public void setEquipmentList(MedicalEquipment item) {
        // No duplicate or null check, so each call grows the list by one even for an item already
        // present.
        equipmentList.add(item);
    }

    public ArrayList<Hospital> getHospitalList() {
        return hospitalList;
    }

    /** Appends one item. */
    public void setHospitalList(Hospital item) {
        // Same append rule: the list keeps the order of calls and can hold the same Hospital more
        // than once.
        hospitalList.add(item);
    }

    public ArrayList<Staff> getDoctorList() {
        return doctorList;
    }

    /** Appends one item. */
    public void setDoctorList(Staff item) {
        // Doctors, nurses, drivers, EMS and ER staff each get their own list; a Staff appended
        // here is not added to staffList.
        doctorList.add(item);
    }

    public ArrayList<Staff> getNurseList() {
        return nurseList;
    }

    /** Appends one item. */
    public void setNurseList(Staff item) {
        nurseList.add(item);
    }

    public ArrayList<Staff> getDriverList() {
        return driverList;
    }

    /** Appends one item. */
    public void setDriverList(Staff item) {
        driverList.add(item);
    }

    public ArrayList<Staff> getEmsList() {
        return emsList;
    }

    /** Appends one item. */
    public void setEmsList(Staff item) {
        emsList.add(item);
    }

    public ArrayList<Staff> getErList() {
        return erList;
    }

    /** Appends one item. */
    public void setErList(Staff item) {
        erList.add(item);
    }

    public ArrayList<String> getAddressList() {
        return addressList;
    }

    /** Appends one item. */
    public void setAddressList(String item) {
        // Addresses are plain Strings; a null is stored as is.
        addressList.add(item);
    }

    public ArrayList<Staff> getStaffList() {
        return staffList;
    }

    public void setStaffList(ArrayList<Staff> staffList) {
        // Stores the caller's list itself, not a copy; null becomes a new empty list so
        // getStaffList never returns null.
        this.staffList = staffList != null ? staffList : new ArrayList<Staff>();
    }
}
