/*
 * Provides one static, argument-free method, updateOfferId, on a class that holds no state.
 */
package kd.swc.hcdm.business.candidate;

public class CandidateSalaryOfferHelper {

    public static void updateOfferId() {

    }

}
