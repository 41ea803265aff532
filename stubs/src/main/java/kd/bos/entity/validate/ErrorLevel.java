// Stand-in for the platform class kd.bos.entity.validate.ErrorLevel: only the members this project calls.
package kd.bos.entity.validate;

/** How serious a validation message is; Error and FatalError take the data entity out of the operation. */
public enum ErrorLevel {
    Info,
    Warning,
    Error,
    FatalError
}
