// Stand-in for the platform class kd.bos.entity.operate.interaction.InteractionContext: only the members this project calls.
package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A question or notice an operation puts to its caller: the form that would show it and that form's
 * parameters (e.g. "title", "errorMsg"). The caller answers by running the operation again with
 * the option variable "interactionconfirmresult" (see {@link InteractionConfirmResult}).
 */
public class InteractionContext {

    private String custShowFormId;
    private final Map<String, Object> custShowParameter = new LinkedHashMap<>();
    private String sponsor;

    public String getCustShowFormId() {
        return custShowFormId;
    }

    public void setCustShowFormId(String custShowFormId) {
        this.custShowFormId = custShowFormId;
    }

    /** The live parameter map of the form that shows the question. */
    public Map<String, Object> getCustShowParameter() {
        return custShowParameter;
    }

    /** The key the answer must carry in {@link InteractionConfirmResult#getResults()}. */
    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    /** The question as one text: the "title" and "errorMsg" parameters joined. */
    public String getSimpleMessage() {
        Object title = custShowParameter.get("title");
        Object message = custShowParameter.get("errorMsg");
        if (title == null) {
            return message == null ? "" : message.toString();
        }
        return message == null ? title.toString() : title + " " + message;
    }
}
