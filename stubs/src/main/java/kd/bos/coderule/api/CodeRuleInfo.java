// Stand-in for the platform class kd.bos.coderule.api.CodeRuleInfo: only the members this project calls.
package kd.bos.coderule.api;

/** An entity's code rule; the callers only ask whether there is one. */
public class CodeRuleInfo {
}
