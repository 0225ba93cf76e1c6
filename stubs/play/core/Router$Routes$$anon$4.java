/*
 * Stand-in for the route object that Play's compiled routes create for each action (no served Play
 * has this class): it holds the route's HandlerDef in the handler$1 field that the mixin reads.
 */
package play.core;

public class Router$Routes$$anon$4 {
    private final Router.HandlerDef handler$1;

    public Router$Routes$$anon$4(Router.HandlerDef handler) {
        this.handler$1 = handler;
    }
}
