// Stand-in for the Titan P2P/proxy SDK (titan.proxy.LogListener): the log sink handed to the
// service; LogListenerBase is the form clients extend.
package titan.proxy;

public interface LogListener {

    void onLog(String line);

    abstract class LogListenerBase implements LogListener {
    }
}
