/*
 * One notification entry with a numeric type, an id, a message and a creation time string.
 */
package com.braritro.aom.models;

public class NotificationData {
    private int type;
    private int notificationId;
    /**
     * Write-only: there is no getter for ambulanceName.
     */
    private String ambulanceName;
    private String message;
    private String createdAt;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setAmbulanceName(String ambulanceName) {
        this.ambulanceName = ambulanceName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
