// Stand-in for the ad SDK's net core (sdk.net.core.RequestExecutor): runs a request and returns its
// result; a synchronous executor answers isAsync false and returns the result directly.
package sdk.net.core;

public interface RequestExecutor<R extends BaseRequest, T> {

    boolean isAsync();

    BaseResult<T> execute(R request, Callback callback);

    /** What an asynchronous executor reports to. */
    interface Callback {
    }
}
