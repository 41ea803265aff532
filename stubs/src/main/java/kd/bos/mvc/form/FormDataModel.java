// Part of the stand-in host: the data model a FormView creates (all behaviour is in AbstractFormDataModel).
package kd.bos.mvc.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public class FormDataModel extends AbstractFormDataModel {
}
