/*
 * Edge of the constraint graph that links a source GraphNode to a target GraphNode. It carries the
 * entity and field the link comes from, a constraint type for each direction, and, for complex
 * constraints, a service name and a handler instance. It can also point to a forward and a reverse
 * dependency edge, each with its own direction, and it records a light state and light direction.
 * The class holds state only; its sole logic is isLightUp and toString.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

/**
 *
 * @Description 图中连接两个节点的边
 */
public class GraphEdge {

    /**
     * 边上实体id
     */
    private Long id;

    /**
     * 边上实体编码
     */
    private String name;

    /**
     * 赋值进来，决定方向
     */
    private GraphNode sourceNode;

    private GraphNode targetNode;

    private String refProp; //边所在实体对应的字段

    /**
     * The two directional constraint fields are set independently, and each stays null until it is
     * set.
     */
    private ConstraintType constraintOfSourceToTarget; //源节点到目标节点的约束类型

    private ConstraintType constraintOfTargetToSource; //目标节点到源节点的约束类型

    /**
     * Stored as text next to constraintServiceInstance; the two have separate setters, so either
     * can be set without the other.
     */
    private String constraintService; //约束服务

    /**
     * 约束服务实例
     */
    private ComplexConstraintHandler constraintServiceInstance;

    /**
     * Dependency edges point to other GraphEdge objects, so edges can form chains, and each link
     * keeps its own EdgeDir next to it.
     */
    private GraphEdge positiveDepEdge; //正向依赖边
    private EdgeDir positiveDepEdgeDir; //正向依赖边方向

    private GraphEdge reverseDepEdge; //反向依赖边
    private EdgeDir reverseDepEdgeDir; //反向依赖边方向

    /**
     * Both the color and the direction start as null.
     */
    private LightColor lightColor; //点亮状态
    private EdgeDir lightDir; //点亮方向

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public GraphNode getSourceNode() {
        return sourceNode;
    }

    public void setSourceNode(GraphNode sourceNode) {
        this.sourceNode = sourceNode;
    }

    public GraphNode getTargetNode() {
        return targetNode;
    }

    public void setTargetNode(GraphNode targetNode) {
        this.targetNode = targetNode;
    }

    public ConstraintType getConstraintOfSourceToTarget() {
        return constraintOfSourceToTarget;
    }

    public void setConstraintOfSourceToTarget(ConstraintType constraintOfSourceToTarget) {
        this.constraintOfSourceToTarget = constraintOfSourceToTarget;
    }

    public ConstraintType getConstraintOfTargetToSource() {
        return constraintOfTargetToSource;
    }

    public void setConstraintOfTargetToSource(ConstraintType constraintOfTargetToSource) {
        this.constraintOfTargetToSource = constraintOfTargetToSource;
    }

    public String getRefProp() {
        return refProp;
    }

    public void setRefProp(String refProp) {
        this.refProp = refProp;
    }

    public String getConstraintService() {
        return constraintService;
    }

    public void setConstraintService(String constraintService) {
        this.constraintService = constraintService;
    }

    public ComplexConstraintHandler getConstraintServiceInstance() {
        return constraintServiceInstance;
    }

    public void setConstraintServiceInstance(ComplexConstraintHandler constraintServiceInstance) {
        this.constraintServiceInstance = constraintServiceInstance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GraphEdge getPositiveDepEdge() {
        return positiveDepEdge;
    }

    public void setPositiveDepEdge(GraphEdge positiveDepEdge) {
        this.positiveDepEdge = positiveDepEdge;
    }

    public EdgeDir getPositiveDepEdgeDir() {
        return positiveDepEdgeDir;
    }

    public void setPositiveDepEdgeDir(EdgeDir positiveDepEdgeDir) {
        this.positiveDepEdgeDir = positiveDepEdgeDir;
    }

    public GraphEdge getReverseDepEdge() {
        return reverseDepEdge;
    }

    public void setReverseDepEdge(GraphEdge reverseDepEdge) {
        this.reverseDepEdge = reverseDepEdge;
    }

    public EdgeDir getReverseDepEdgeDir() {
        return reverseDepEdgeDir;
    }

    public void setReverseDepEdgeDir(EdgeDir reverseDepEdgeDir) {
        this.reverseDepEdgeDir = reverseDepEdgeDir;
    }

    public LightColor getLightColor() {
        return lightColor;
    }

    public void setLightColor(LightColor lightColor) {
        this.lightColor = lightColor;
    }

    public EdgeDir getLightDir() {
        return lightDir;
    }

    public void setLightDir(EdgeDir lightDir) {
        this.lightDir = lightDir;
    }

    /**
     * A null color counts as not lit, and so does black.
     */
    public boolean isLightUp() {
        return this.lightColor != null && this.lightColor == LightColor.white;
    }

    /**
     * Dereferences sourceNode and targetNode, so both must be set before this is called, e.g.
     * before the edge is logged.
     */
    @Override
    public String toString() {
        return "GraphEdge{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", sourceNode=" + this.sourceNode.getName() +
                ", targetNode=" + this.targetNode.getName() +
                ", lightColor=" + lightColor +
                ", lightDir=" + lightDir +
                '}';
    }
}
