package com.symetia.common;

// Request mask: each value is a single bit flag
public enum STQueryStatusType {
    /**
     * ALL is 0 and sets no bit, so OR-ing it into a mask changes nothing.
     */
    ALL(0),
    COMMUNICATION_MODULE(1),
    WIFI_MODULE(1 << 1),
    GPS_MODULE(1 << 2),
    BLUETOOTH_MODULE(1 << 3),
    CHANNEL_STATUS(1 << 4),
    STORAGE_MODULE(1 << 5),
    KEY_STATUS(1 << 6),
    IO_STATUS(1 << 7), // IO status
    CENTER_SERVER_STATUS(1 << 8),
    CANBOX_STATUS(1 << 9),
    REMOTE_DEVICE_STATUS( 1 << 10),
    SERIAL_STATUS(1 << 11),
    CAN_STATUS(1 << 12),
    ELECTRONIC_LOCK_STATUS(1 << 13), //Electronic lock status
    ESIM_STATUS(1 << 14),
    /**
     * Bit 15 is unassigned; values jump from 1 << 14 to 1 << 16.
     */
    TEMPERATURE_SENSOR_STATUS(1 << 16),//Temperature sensor status
    CHANGYUN_GENERAL_SENSOR_STATUS(1 << 17),
    DT1_CAR_TYPE_LIST(1 << 18),//dt1 mdvr get car type
    ;

    private int value;

    STQueryStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
