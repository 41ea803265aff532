// Stand-in for the platform class kd.bos.entity.Features: only the members this project calls.
package kd.bos.entity;

/** Field features of a generated field. */
public class Features {
    private boolean importable;
    private boolean exportable;

    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }

    public boolean isExportable() {
        return exportable;
    }

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }
}
