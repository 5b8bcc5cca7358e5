package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CentroidAggregation extends AbstractAggregation {

  private final Series column;
  private final GeometryFactory geometryFactory;

  public CentroidAggregation(@NotNull final Series column) {
    this.geometryFactory = new GeometryFactory();
    this.column = column;
  }

  @NotNull
  @Override
  public Class getType() {
    return Point.class;
  }

  @Nullable
  @Override
  public Object compute(@NotNull final Cuboid cuboid, @NotNull final Group group) {
    final Iterable rows;
    if ((rows = cuboid.getRows(group)) != null) {
      int count = 0;
      double x = 0;
      double y = 0;

      Geometry g;
      for (final Object row : rows) {
        if ((g = (Geometry) column.get(row)) != null) {
          x += g.getCentroid().getX();
          y += g.getCentroid().getY();
          count++;
        }
      }

      if (count > 0) {
        return geometryFactory.createPoint(new Coordinate(
            x / count,
            y / count
        ));
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @NotNull
  @Override
  public String toString() {
    return "Centroid(" + column.getName() +")";
  }

}
