// Stand-in for the platform class kd.bos.form.control.EntryGrid: only the members this project calls.
package kd.bos.form.control;

public class EntryGrid extends Control {
}
