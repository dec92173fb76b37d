// Stand-in for the ad SDK's net core (sdk.net.core.BaseResult): the outcome of a request, its data
// or its error.
package sdk.net.core;

public class BaseResult<T> {
    private T data;
    private Exception error;

    public void setData(T data) {
        this.data = data;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
