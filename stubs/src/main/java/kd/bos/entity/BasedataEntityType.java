// Stand-in for the platform class kd.bos.entity.BasedataEntityType: only the members this project calls.
package kd.bos.entity;

/** The type of a base data entity; its number property is "number". */
public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }

    public String getDBRouteKey() {
        return "basedata";
    }
}
