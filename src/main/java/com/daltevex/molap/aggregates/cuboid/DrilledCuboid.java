/*
 * Models one level below a parent cuboid, splitting each parent group by the value of the last
 * dimension's column in its rows. build scans the parent's rows once to record the distinct
 * values, the child groups of each parent group and the set of all groups. buildRows scans them
 * again to map each group to the addresses of its rows. That map sits behind a soft reference and
 * is rebuilt when it was reclaimed or the cuboid was rebuilt. The last level's dice and structure
 * decide which values are kept and whether they fold into Cuboid.ALL, and the navigation methods
 * ask the cube for a cuboid with changed dimensions, dice or structure.
 */
package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.common.collection.ConcurrentHashSet;
import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.Dice;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.query.Structure;
import com.daltevex.molap.colection.Lists;
import com.daltevex.molap.colection.Sets;
import com.daltevex.molap.series.Series;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.list.TIntList;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DrilledCuboid extends AbstractCuboid {

    private final Cuboid parent;

    final Dimensions dimensions;

    private final Dice dice;

    private final Structure structure;

    private Set<Object> values;

    /**
     * Maps each parent group to the groups it drills into; getGroupsStartingWith looks parent
     * groups up here.
     */
    private Map<Group, Set<Group>> childGroups;

    private Set<Group> groups;

    /**
     * Soft reference to the map from group to row addresses, so the map can be reclaimed under
     * memory pressure and rebuilt on demand; build sets it to null.
     */
    Reference<Map<Group, TIntList>> rowsCache;

    public DrilledCuboid(Cube cube, Cuboid parent, Dimensions dimensions, Dice dice, Structure structure) {
        super(cube);
        this.parent = parent;
        this.dimensions = dimensions;
        this.dice = dice;
        this.structure = structure;
    }

    @Override
    protected void build() {
       final Set<Object> values = Sets.<Object>createTLinkedHashSet();
       final Map<Group, Set<Group>> groupValues = new LinkedHashMap<Group, Set<Group>>();
       final Set<Group> groups = Sets.<Group>createTLinkedHashSet();

       final Object column = dimensions.getLast();
       final Series series = cube.getDataFrame().getColumn(column);
       // Walks every row of every parent group. Example: parent group (EU) with rows whose values
       // are FR, DE, FR, no dice and no collapse gives values {FR, DE}, groups (EU,FR) and
       // (EU,DE), and (EU) mapped to both. With the last level collapsed, all rows go to (EU,ALL)
       // and values is {ALL}. With dice {FR}, the DE row is skipped.
       for (final Group parentGroup : parent.getGroups()) {
           final Set<Group> subGroups;
           if (!groupValues.containsKey(parentGroup)) {
               subGroups = new ConcurrentHashSet<Group>();
               groupValues.put(parentGroup, subGroups);
           }
           else {
               subGroups = groupValues.get(parentGroup);
           }
           for (final Object row : parent.getRows(parentGroup)) {
               /*@Nullable*/final Object value = series.get(row);

               // Only the dice values of the last level are applied here
               if (dice.getLast() == null || dice.getLast().contains(value)) {
                    // A collapsed last level replaces every value with Cuboid.ALL, so each parent
                    // group gets at most one child group.
                    final Object groupValue = structure.getLast() ? Cuboid.ALL : value;

                    values.add(groupValue);

                    final Group group = parentGroup.drillDown(groupValue);

                    subGroups.add(group);
                    groups.add(group);
                }
           }
       }
       this.values = values;
       this.childGroups = groupValues;
       this.groups = groups;
       // Drops the row map of the earlier build, so rows are regrouped against the current data
       // the next time they are asked for.
       this.rowsCache = null;

       // marks the cuboid clean once its groups stand
       super.build();
    }

    /**
     * Repeats the grouping of build with the same dice and collapse rules, so it yields the same
     * groups. For each group it records the addresses of its rows, taken from series.getAddress,
     * in a compact int list.
     */
    protected Map<Group, TIntList> buildRows() {
        if (isDirty()) {
            build();
        }

        final Map<Group, TIntList> groupRows = new LinkedHashMap<Group, TIntList>();

        final Object column = dimensions.getLast();
        final Series series = cube.getDataFrame().getColumn(column);
        for (final Group parentGroup : parent.getGroups()) {
            for (final Object row : parent.getRows(parentGroup)) {
                /*@Nullable*/final Object value = series.get(row);
                if (dice.getLast() == null || dice.getLast().contains(value)) {
                    final Group group = parentGroup.drillDown(structure.getLast() ? Cuboid.ALL : value);

                    final TIntList addresses;
                    if (!groupRows.containsKey(group)) {
                        addresses = Lists.createTIntArrayList();
                        groupRows.put(group, addresses);
                    }
                    else {
                        addresses = groupRows.get(group);
                    }
                    assert addresses != null;
                    addresses.add(series.getAddress(row));
                }
            }
        }

        // Only a soft reference is kept; the caller gets the strong map, so it stays usable even
        // if the reference is cleared.
        rowsCache = new SoftReference<Map<Group, TIntList>>(groupRows);

        return groupRows;
    }

    @Override
    public Cuboid drillDown(Object...dimensions) {
        final Set[] dices = new Set[dimensions.length];
        final Boolean[] collapses = new Boolean[dimensions.length];
        Arrays.fill(collapses, Boolean.FALSE);
        // New dimensions are appended after the current ones, each with no dice and not collapsed.
        final Cuboid child = cube.getCuboid(this.dimensions.drillDown(dimensions),
                dice.drillDown(dices),
                structure.drillDown(collapses));
        return child;
    }

    public Cuboid drillUp() {        
        // Drops the last level from dimensions, dice and structure together.
        return cube.getCuboid(dimensions.drillUp(), dice.drillUp(), structure.drillUp());
    }

    public Cuboid slice(Object value) {
        return dice(Collections.singleton(value));
    }

    public Cuboid dice(Set<Object>values) {
        // Keeps the dimensions and structure and replaces only the last level's dice; slice is the
        // one-value case of this.
        return cube.getCuboid(dimensions, dice.changeLast(values), structure);
    }

    public Cuboid collapse() {
        // Marks the last level collapsed, so its rows group under Cuboid.ALL instead of by value.
        return cube.getCuboid(dimensions, dice, structure.changeLast(true));
    }

    @Override
    public Cube getCube() {
        return cube;
    }

    @Override
    public Dimensions getDimensions() {
        return dimensions;
    }

    @Override
    public Iterable<Group> getGroups() {
        if (isDirty()) {
            build();
        }

        return groups;
    }

    @Override
    public Iterable<Group> getGroupsStartingWith(Group group) {
        if (isDirty()) {
            build();
        }

        // Keys are the parent's groups; any other group gets an empty set.
        if (!childGroups.containsKey(group)) {
            return Collections.emptySet();
        }
        return childGroups.get(group);
    }

    @Override
    public int getGroupsStartingWithCount(Group group) {
        if (isDirty()) {
            build();
        }

        // There is no empty fallback here, unlike in getGroupsStartingWith, so the group must be
        // one of the parent's groups.
        return childGroups.get(group).size();    
    }

    @Override
    public int getGroupsCount() {
        if (isDirty()) {
            build();
        }

        return groups.size();
    }

    @Override
    public Set<Object> getValues() {
        if (isDirty()) {
            build();
        }
        return values;
    }

    @Override
    public Iterable<Object> getRows(final Group group) {
        // The Iterable defers all work to iterator(), so each iteration sees the current build and
        // rebuilds the row map if it was reclaimed.
        return new Iterable<Object>() {
            @Override
            public final Iterator<Object> iterator() {
                if (isDirty()) {
                    build();
                }
                Map<Group, TIntList> groupRows = null;
                if (rowsCache != null) {
                    groupRows = rowsCache.get();
                }
                
                if (groupRows == null) {
                    groupRows = buildRows();
                }
                final TIntList addresses;
                if (null != (addresses = groupRows.get(group))) {
                    return new Iterator<Object>() {

                        private final Object column = dimensions.getLast();

                        private final Series series = cube.getDataFrame().getColumn(column);

                        private final TIntIterator iterator = addresses.iterator();

                        public final boolean hasNext() {
                            return iterator.hasNext();
                        }

                        public final Object next() {
                            final int address = iterator.next();
                            // Turns the stored address back into a row with getKey on the same
                            // column whose getAddress produced it in buildRows.
                            return series.getKey(address);
                        }

                        public final void remove() {
                            throw new UnsupportedOperationException();
                        }
                    };
                }
                else {
                    // A group with no recorded rows iterates as empty.
                    return new Iterator<Object>() {

                        public final boolean hasNext() {
                            return false;
                        }

                        public final Object next() {
                            return null;
                        }

                        public final void remove() {
                            throw new UnsupportedOperationException();
                        }
                    };
                }
            }
        };
    }

    @Override
    public String toString() {
        return "DrilledCuboid{" +
                "dimensions=" + dimensions +
                '}';
    }
}
