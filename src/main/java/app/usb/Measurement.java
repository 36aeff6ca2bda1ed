/*
 * Holds one probe reading (ROM text, temperature and date) on top of the inherited sensor
 * settings; toBytes() returns the pending resolutionConfig's bytes when one is set, else these
 * settings.
 */
package app.usb;

import java.util.Date;

public final class Measurement extends SensorConfig {
    public String rom;
    public float temperature;

    public Date date = null;
    public SensorConfig resolutionConfig = null;

    public Measurement() {
        rom = null;
    }

    @Override
    public final byte[] toBytes() {
        SensorConfig resolutionConfig = this.resolutionConfig;
        if (resolutionConfig != null) {
            return resolutionConfig.toBytes();
        } else {
            return super.toBytes();
        }
    }
}
