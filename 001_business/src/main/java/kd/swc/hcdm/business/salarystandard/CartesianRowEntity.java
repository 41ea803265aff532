/*
 * Holds the paging state used while walking a Cartesian index matrix: a start matrix, the data
 * count of the first row and a flag that tells whether the current fetch is for the matrix's first
 * row. The page-turn constants and the end-page cache key are plain string keys kept next to that
 * state.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.LinkedHashMap;
import java.util.List;

public class CartesianRowEntity {
	public static final String PAGE_TURN_NEXT = "next";// 向后翻页
	public static final String PAGE_TURN_PREVIOUS = "previous";// 向前翻页
	public static final String PAGE_TURN_FIRST = "first";// 到 第一页
	public static final String PAGE_TURN_LAST = "last";// 到 最后一页
	
	public static final String MATRIX_END_PAGE_CACHE_KEY = "matrix_end_page_cache_key";// 最后一页的矩阵索引缓存
	
	public CartesianRowEntity(CartesianIndexMatrix startIndexMatrix, int dataSize) {
		super();
		this.startIndexMatrix = startIndexMatrix;
		this.dataSize = dataSize;
	}

	private int dataSize = 0;// 第一行数据个数
	private boolean isFirstRowGetData = true; // 是否是矩阵第一行取数
	private CartesianIndexMatrix startIndexMatrix = null;// 起始矩阵

	/**
	 * On any fetch other than the first row, the start matrix is rewound: it gets the given
	 * property index map, pointer -2, grade/rank index 0 and the current row as its end row. When
	 * grade/rank is empty, the pointer is then set to the last property position and overrides the
	 * -2; for example, 3 property ids give pointer 2.
	 */
	public void resetIndexMatrix(LinkedHashMap<Long, Integer> propIndexMap, int curRowIndex,
								 List<Long> propIdList, boolean isGradeRankEmpty) {
		if (!isFirstRowGetData) {
			startIndexMatrix.setPropIndex(propIndexMap);
			startIndexMatrix.setPointer(-2);
			startIndexMatrix.setGradeRankIndex(0);
			startIndexMatrix.setEndRowIndex(curRowIndex);
		}
		if (isGradeRankEmpty) {
			startIndexMatrix.setPointer(propIdList.size() - 1);
		}
	}
	
	public CartesianIndexMatrix getStartIndexMatrix() {
		return startIndexMatrix;
	}

	public void setStartIndexMatrix(CartesianIndexMatrix startIndexMatrix) {
		this.startIndexMatrix = startIndexMatrix;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public boolean isFirstRowGetData() {
		return isFirstRowGetData;
	}

	public void setFirstRowGetData(boolean firstRowGetData) {
		isFirstRowGetData = firstRowGetData;
	}

}
