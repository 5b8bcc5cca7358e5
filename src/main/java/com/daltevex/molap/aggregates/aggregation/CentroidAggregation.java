/*
 * Averages the centroids of a geometry series over the rows of a group, yielding a JTS point.
 * compute passes a per-column function to the cuboid, which hands it the group's rows. The
 * function reads each row's geometry, sums the centroid coordinates and divides by the number of
 * non-null geometries.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Iterator;
import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

public class CentroidAggregation extends AbstractAggregation {

  private final Series column;

  private final static GeometryFactory geometryFactory = new GeometryFactory();

  public CentroidAggregation(Series column) {
    this.column = column;
    this.function = new CentroidFunction(column);
  }

  @Override
  public Class getType() {
    return Point.class;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    return cuboid.getAggregate(group, function);
  }

  @Override
  public String toString() {
    return new StringBuilder("Centroid(").append(column.getName()).append(")").toString();
  }

  private final AggregateSeriesFunction<Point> function;

  private static final class CentroidFunction implements AggregateSeriesFunction {

    private final Series column;

    public CentroidFunction(Series column) {
      this.column = column;
    }

    /**
     * Two functions are equal when they read the same series, so separately built instances
     * compare and hash alike.
     */
    @Override
    public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      CentroidFunction other = (CentroidFunction) o;
      return Objects.equals(this.column, other.column);
    }

    @Override
    public final int hashCode() {
      return Objects.hash(column);
    }

    @Override
    public final Object aggregate(Cuboid cuboid, Iterable iterable) {
      // Each non-null geometry counts once regardless of size, so the result is an unweighted
      // mean: a point at (0,0) and a polygon centred at (2,4) give (1,2). Rows whose value is null
      // are skipped, a non-geometry value fails the cast, and no geometry at all gives null.
      if (iterable != null) {
        int count = 0;
        double x = 0;
        double y = 0;
        for (Iterator i = iterable.iterator(); i.hasNext();) {
          Object row = i.next();
          Geometry geometry;
          if ((geometry = (Geometry) column.get(row)) != null) {
            x += geometry.getCentroid().getX();
            y += geometry.getCentroid().getY();
            count += 1;
          }
        }
        if (count > 0) {
          return geometryFactory.createPoint(new Coordinate(x / count, y / count));
        }
        else {
          return null;
        }
      }
      else {
        return null;
      }
    }
  }
}
