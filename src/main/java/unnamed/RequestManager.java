/*
 * Holds two fixed thread pools and two stacks of pending ApiAction entries, split by a foreground
 * flag that the pool and stack methods use to pick one or the other. getInstance creates one
 * instance on first call and returns it afterwards. canRequest counts what addRequest pushes and
 * removeRequest drops, so its answers hold only while callers pair each add with a remove.
 */
package unnamed;

import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
    private ExecutorService foregroundPool;
    private ExecutorService backgroundPool;
    private Stack<ApiAction> foregroundRequests;
    private Stack<ApiAction> backgroundRequests;
    private static RequestManager requestManager;

    private RequestManager() {
        // Foreground work gets 15 threads and background 5; further tasks wait in the executor's
        // queue.
        this.foregroundPool = Executors.newFixedThreadPool(15);
        this.backgroundPool = Executors.newFixedThreadPool(5);
        this.foregroundRequests = new Stack();
        this.backgroundRequests = new Stack();
    }

    public static RequestManager getInstance() {
        if (requestManager == null) {
            requestManager = new RequestManager();
        }

        return requestManager;
    }

    public ExecutorService getPool(boolean needForeground) {
        return needForeground ? this.foregroundPool : this.backgroundPool;
    }

    public void execute(Runnable task, boolean needForeground) {
        this.getPool(needForeground).execute(task);
    }

    public boolean addRequest(ApiAction type, boolean foreground) {
        Stack<ApiAction> requests = this.getRequests(foreground);
        return requests.add(type);
    }

    public Stack<ApiAction> getRequests(boolean foreground) {
        return foreground ? this.foregroundRequests : this.backgroundRequests;
    }

    public void removeRequest(ApiAction type, boolean foreground) {
        // Stack.remove(Object) drops only the first matching entry, so one remove undoes one add.
        this.getRequests(foreground).remove(type);
    }

    // Foreground allows up to 9 pending requests of one type, background only one.
    public boolean canRequest(ApiAction type, boolean foreground) {
        boolean res = true;
        // Counting stops at the tenth matching entry: with nine of a type pending, sameCount ends
        // at 9 and the method returns true; with ten, it returns false.
        if(foreground) {
            int sameCount = 0;
            Iterator i = this.foregroundRequests.iterator();
            while(true) {
                ApiAction t;
                do {
                    if(!i.hasNext()) {
                        return true;
                    }

                    t = (ApiAction) i.next();
                } while(t != type);

                ++sameCount;
                if(sameCount >= 10) {
                    res = false;
                    break;
                }
            }
        } else {
            res = !this.backgroundRequests.contains(type);
        }

        return res;
    }
}
