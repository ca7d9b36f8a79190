package unnamed;

/**
 * Answer of an ApiRequest, on the main thread. onSuccess gets the payload of a code-1 reply;
 * onFailure gets any other code (-1 when the server can't be reached) with its message.
 */
public abstract class RequestCallback {
    public abstract void onSuccess(int code, String response);

    public abstract void onFailure(int code, String errmsg, String response);
}
