/*
 * Represents the top level of a cube as a single root group whose rows are all rows of the cube's
 * data frame. A listener on the data frame marks the cuboid dirty on any change, so the inherited
 * caches are rebuilt on the next query. drillDown leads into finer levels by asking the cube for a
 * cuboid over the named dimensions.
 */
package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.GroupFactory;
import com.daltevex.molap.aggregates.cube.InMemoryCube;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ApexCuboid extends AbstractCuboid {

    private final Dimensions dimensions;

    private final Group root = GroupFactory.createRoot();

    private final List<Group> rootList = Collections.singletonList(root);

    /**
     * Held in a field so that the cuboid keeps a strong reference to the listener it registers
     * with the data frame.
     */
    private final DataFrameListener listener = new DataFrameListener() {
        @Override
        public final void dataFrameChanged(DataFrameEvent dataFrameEvent) {
            setDirty(true);
        }
    };

    public ApexCuboid(InMemoryCube cube, Dimensions dimensions) {
        super(cube);
        this.dimensions = dimensions;
        cube.getDataFrame().addWeakDataFrameListener(listener);
    }

    @Override
    public Cuboid drillDown(Object...dimensions) {
        final Dimensions d = cube.getRoot().drillDown(dimensions);

        // One entry per new dimension: null dices, which DrilledCuboid treats as keeping every
        // value, and no collapsed levels. Example: drillDown("region") asks for dimensions
        // [region] with dice [null] and structure [false].
        final Set[] dices = new Set[dimensions.length];
        final Boolean[] collapses = new Boolean[dimensions.length];
        Arrays.fill(collapses, Boolean.FALSE);

        final Cuboid child = cube.getCuboid(d,
                cube.getDice().drillDown(dices),
                cube.getStructure().drillDown(collapses));
        return child;
    }

    @Override
    public Cuboid drillUp() {
        assert false;
        return null;
    }

    @Override
    public Cuboid slice(Object value) {
        return null;

    }

    @Override
    public Cuboid dice(Set<Object>values) {
        return null;

    }

    @Override
    public Cuboid collapse() {
        return null;
    }

    @Override
    public Cube getCube() {
        return cube;
    }

    @Override
    public Dimensions getDimensions() {
        return dimensions;
    }

    public Group getGroup() {
        return root;
    }

    @Override
    public Iterable<Group> getGroups() {
        return rootList;
    }

    @Override
    public Iterable<Group> getGroupsStartingWith(Group group) {
        return null;
    }

    @Override
    public int getGroupsStartingWithCount(Group group) {
        return 0;
    }

    @Override
    public int getGroupsCount() {
        return rootList.size();
    }

    @Override
    public Set<Object> getValues() {
        return Collections.emptySet();
    }

    /**
     * Only the root group exists here, so each call returns all rows of the data frame.
     */
    @Override
    public Iterable<Object> getRows(Group group) {
        assert group == root;
        return cube.getDataFrame().rows();
    }


}
