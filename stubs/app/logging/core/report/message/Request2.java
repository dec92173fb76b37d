// Stand-in for the ad SDK's log library (app.logging.core.report.message.Request2): a command
// message, its header and body.
package app.logging.core.report.message;

public class Request2 {
    public MessageHeader header;
    public byte[] body;
}
