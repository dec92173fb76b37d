// Stand-in for the ad SDK's log library (app.logging.core.report.message.ReplyMessage): the answer
// to a command message, its header and body.
package app.logging.core.report.message;

public class ReplyMessage {
    public final MessageHeader header;
    public final byte[] body;

    public ReplyMessage(MessageHeader header, byte[] body) {
        this.header = header;
        this.body = body;
    }
}
