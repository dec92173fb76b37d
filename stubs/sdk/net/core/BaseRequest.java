// Stand-in for the ad SDK's net core (sdk.net.core.BaseRequest): the base of a request handed to a
// RequestExecutor.
package sdk.net.core;

public abstract class BaseRequest {
}
