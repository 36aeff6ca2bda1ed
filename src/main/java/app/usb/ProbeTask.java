/*
 * Runs one probe step on UsbProbe's handler, chosen by action. Action 0 sets mode 4 and state 1
 * when writeDone is 1, publishes, then advances unless mode is 3; action 1 sends a poll; any other
 * value stops with code 1.
 */
package app.usb;

public final class ProbeTask implements Runnable {
    public final UsbProbe probe;
    public final int action;

    public ProbeTask(UsbProbe probe, int action) {
        this.action = action;
        this.probe = probe;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                if (probe.writeDone == 1) {
                    probe.mode = 4;
                    probe.state = 1;
                }
                probe.publish();
                if (probe.mode != 3) {
                    probe.advance();
                }
                break;
            case 1:
                probe.sendPoll();
                break;
            default:
                probe.stop(1);
                break;
        }
    }
}
