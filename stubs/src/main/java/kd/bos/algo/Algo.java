// Stand-in for the platform class kd.bos.algo.Algo: only the members this project calls.
package kd.bos.algo;

/** Factory of in-memory data sets; the algo key only names the caller. */
public class Algo {
    private final String algoKey;

    private Algo(String algoKey) {
        this.algoKey = algoKey;
    }

    public static Algo create(String algoKey) {
        return new Algo(algoKey);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }

    public String getAlgoKey() {
        return algoKey;
    }
}
