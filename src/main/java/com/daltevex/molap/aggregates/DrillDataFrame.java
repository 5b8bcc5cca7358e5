/*
 * Group-indexed data frame whose drill level is changed in place or set directly.
 */
package com.daltevex.molap.aggregates;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.dataframe.DataFrame;

public interface DrillDataFrame<C> extends DataFrame<Group, String, Object> {

  void inPlaceDrillDown(C... cc);

  void inPlaceDrillUp();

  void setDrill(C... cc);
}
