/*
 * Contract for components that answer a Request2 with a ReplyMessage.
 */
package app.report;

import app.logging.core.report.message.ReplyMessage;
import app.logging.core.report.message.Request2;

public interface RequestHandler {

     ReplyMessage handleRequest(Request2 request2);

}
