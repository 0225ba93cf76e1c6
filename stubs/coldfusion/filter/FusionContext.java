/*
 * Stand-in for ColdFusion's per-request FusionContext (ColdFusion is not served): the page path
 * that the mixin's interface reads.
 */
package coldfusion.filter;

public class FusionContext {
    private final String pagePath;

    public FusionContext(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getPagePath() {
        return pagePath;
    }
}
