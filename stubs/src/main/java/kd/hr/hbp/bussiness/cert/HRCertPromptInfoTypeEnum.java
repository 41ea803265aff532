// Stand-in for the platform enum kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum: only the members this project calls.
package kd.hr.hbp.bussiness.cert;

/** How a licence count check answers: forbidden, exceeded or a warning. */
public enum HRCertPromptInfoTypeEnum {
    FORBIDDEN("forbidden"),
    EXCEED("exceed"),
    WARNING("warning");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
