// Stand-in for the host engine that loads the ad-report operations: the HTTP request being served on this thread.
package SelriRex;

public class RequestScopes {
    private static final ThreadLocal<RequestScope> CURRENT = new ThreadLocal<RequestScope>();

    public static RequestScope current() {
        return CURRENT.get();
    }

    public static void set(RequestScope scope) {
        CURRENT.set(scope);
    }
}
