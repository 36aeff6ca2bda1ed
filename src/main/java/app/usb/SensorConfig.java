package app.usb;

public class SensorConfig {
    public int resolution;

    public byte alarmLow;
    public byte alarmHigh;

    public SensorConfig() {}

    public SensorConfig(Measurement measure) {
        resolution = measure.resolution;
        alarmHigh = measure.alarmHigh;
        alarmLow = measure.alarmLow;
    }

    /**
     * Returns alarmHigh, alarmLow and a config byte. The low five bits are set and bits 5 and 6
     * hold resolution minus 9: 9 bits gives 0x1F and 12 bits gives 0x7F.
     */
    public byte[] toBytes() {
        byte cfg = 0x1F;
        byte resBits = (byte) (resolution - 9);
        cfg = (byte) (resBits << 5 | cfg);
        return new byte[] { alarmHigh, alarmLow, cfg };
    }

    /**
     * Compares only resolution and alarm bytes, so a Measurement equals an unchanged SensorConfig
     * copy of itself.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SensorConfig)) {
            return false;
        }
        SensorConfig other = (SensorConfig) o;
        return resolution == other.resolution
                && alarmHigh == other.alarmHigh
                && alarmLow == other.alarmLow;
    }
}
