// Stand-in for the Titan P2P/proxy SDK (titan.proxy.LogCallback): receives the SDK's log lines.
package titan.proxy;

public interface LogCallback {

    void onLog(String line);
}
