/*
 * Delivers a stored minute quote to a listener as a GET_MINUTE result with status 0. Both fields
 * must be set before run is called.
 */
package unnamed;

class MinuteRunnable implements Runnable {
    NetworkProxy.Listener listener;
    StockQuote minute;
    @Override
    public void run() {
        listener.onResult(ApiAction.GET_MINUTE, minute, 0);
    }
}
