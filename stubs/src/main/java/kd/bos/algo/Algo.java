// Stand-in for the platform class kd.bos.algo.Algo: only the members this project calls.
package kd.bos.algo;

/** Factory of in-memory data sets; the algo key only names the caller. */
public class Algo {
    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
