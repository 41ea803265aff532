// Stand-in for the platform class kd.bos.entity.operate.interaction.KDInteractionException: only the members this project calls.
package kd.bos.entity.operate.interaction;

/**
 * Thrown from inside an operation to stop it and put a question to the caller. The sponsor is the
 * key under which the caller's answer comes back.
 */
public class KDInteractionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final InteractionContext interactionContext;

    public KDInteractionException(String sponsor, InteractionContext interactionContext) {
        super(interactionContext == null ? sponsor : interactionContext.getSimpleMessage());
        this.interactionContext = interactionContext;
        if (interactionContext != null) {
            interactionContext.setSponsor(sponsor);
        }
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }
}
