/*
 * One staff member's designation, name, phone number and VoIP number; Serializable with only
 * String fields, so it can go into an Intent extra or Bundle as is.
 */
package com.braritro.aom.models;

import java.io.Serializable;

public class Staff implements Serializable {
    private String designation;
    private String name;
    /**
     * Write-only: there is no getter.
     */
    private String number;
    private String voipNumber;

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVoipNumber() {
        return voipNumber;
    }

    public void setVoipNumber(String voipNumber) {
        this.voipNumber = voipNumber;
    }
}
