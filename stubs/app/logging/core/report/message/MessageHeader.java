// Stand-in for the ad SDK's log library (app.logging.core.report.message.MessageHeader): a message's
// command and body length.
package app.logging.core.report.message;

public class MessageHeader {
    public final int command;
    public final int length;

    public MessageHeader(byte command, int length) {
        this.command = command;
        this.length = length;
    }
}
