package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

import java.util.List;
import java.util.Set;

public interface Query {

    Object getValue(Group group, Aggregation aggregation);

    Dimensions getDimensions();
    Aggregation[] getAggregations();
    List<Group> getGroups();

    Query drillDown(Object... columns);
    Query drillUp();
    Query slice(Object value);
    Query dice(Set<Object> valuesSets);
    Query pivot(Aggregation aggregation, Object[] columns);
    Query pivot(Aggregation aggregation);
    Query collapse();
    Query order(Aggregation... aggregations);
    Query on(Cuboid... cuboids);

    Cuboid getCuboid();

    void setDice(Set<Object> valuesSets);

    DataFrame asDataFrame(boolean navigable);

    void addQueryListener(QueryListener queryListener);
    void addWeakQueryListener(QueryListener queryListener);

    void removeQueryListener(QueryListener queryListener);
    void removeQueryListeners();
}
