// Stand-in for the platform class kd.bos.entity.BasedataEntityType: only the members this project calls.
package kd.bos.entity;

/** The type of a base data entity; its number property is "number" unless a run sets another. */
public class BasedataEntityType extends MainEntityType {
    private String numberProperty = "number";

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }

    public String getDBRouteKey() {
        return "basedata";
    }
}
