/*
 * Holds one equipment entry; its id and name can be written, but only the icon can be read back.
 */
package com.braritro.aom.models;

public class MedicalEquipment {
    private int equipmentId;
    private String equipmentName;
    private String equipmentIcon;

    public void setEquipmentId(int equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getEquipmentIcon() {
        return equipmentIcon;
    }

    public void setEquipmentIcon(String equipmentIcon) {
        this.equipmentIcon = equipmentIcon;
    }
}
