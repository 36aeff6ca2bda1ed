package app.usb;

public class SensorConfig {
    public int resolution;

    public byte headerLow;
    public byte headerHigh;

    public SensorConfig() {}

    public SensorConfig(Measurement measure) {
        resolution = measure.resolution;
        headerHigh = measure.headerHigh;
        headerLow = measure.headerLow;
    }

    /**
     * Returns headerHigh, headerLow and a config byte. The low five bits are set and bits 5 and 6
     * hold resolution minus 9: 9 bits gives 0x1F and 12 bits gives 0x7F.
     */
    public byte[] toBytes() {
        byte cfg = 0x1F;
        byte resBits = (byte) (resolution - 9);
        cfg = (byte) ((byte) (resBits << 5) | cfg);
        return new byte[] { headerHigh, headerLow, cfg };
    }

    /**
     * Compares only resolution and header bytes, so a Measurement equals an unchanged SensorConfig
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
                && headerHigh == other.headerHigh
                && headerLow == other.headerLow;
    }
}
