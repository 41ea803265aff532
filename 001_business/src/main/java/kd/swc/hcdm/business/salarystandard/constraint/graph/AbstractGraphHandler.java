/*
 * Base for complex-constraint handlers, letting the calculator give every handler it creates one
 * shared GraphCacheManager through the setter.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

public abstract class AbstractGraphHandler {

    private GraphCacheManager graphCacheManager;

    public GraphCacheManager getGraphCacheManager() {
        return graphCacheManager;
    }

    public void setGraphCacheManager(GraphCacheManager graphCacheManager) {
        this.graphCacheManager = graphCacheManager;
    }
}
