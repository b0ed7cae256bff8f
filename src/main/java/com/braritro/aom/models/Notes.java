/*
 * One note record with text, an images string, a label, a time stamp, the author's user type both
 * as a number and as text, and the author's first and last name.
 */
package com.braritro.aom.models;

public class Notes {
    /**
     * Public and set directly rather than through a setter; defaults to false.
     */
    public boolean isImage;
    /**
     * id, userId and requestId have setters but no getters, so they cannot be read back through
     * this class.
     */
    private int id;
    private int userId;
    private int requestId;
    private String images;
    private String note;
    private String label;
    private String timeStamp;
    private int userType;
    private String userTypeStr;
    private String firstName;
    private String lastName;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserTypeStr() {
        return userTypeStr;
    }

    public void setUserTypeStr(String userTypeStr) {
        this.userTypeStr = userTypeStr;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
