/*
 * Collects a default data frame, keyed frames and per-model root elements through separate calls,
 * then build hands them to a DefaultDataSourceContent. The maps are created on the first add, so a
 * builder with no adds passes null maps.
 */
package com.daltevex.molap.persistence;

import com.daltevex.application.ApplicationModel;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.persistence.Element;

import java.util.HashMap;
import java.util.Map;

public class DataSourceContentBuilder {

    private DataFrame<Integer, String, Object> dataFrame;

    private Map<String, DataFrame<Integer, String, Object>> dataFrames;

    private Map<ApplicationModel, Element> elements;

    public void setDataFrame(DataFrame<Integer, String, Object> dataFrame) {
        this.dataFrame = dataFrame;
    }

    public void addDataFrame(String key, DataFrame<Integer, String, Object> dataFrame) {
        if (dataFrames == null) {
            dataFrames = new HashMap<String, DataFrame<Integer, String, Object>>();
        }
        // A repeated key replaces the earlier frame. build passes this same map, so adds made
        // after build still reach content built earlier once the map exists.
        dataFrames.put(key, dataFrame);
    }

    public void addElement(ApplicationModel applicationModel, Element element) {
        if (elements == null) {
            elements = new HashMap<ApplicationModel, Element>();
        }

        elements.put(applicationModel, element);
    }

    public DataSourceContent build() {
        return new DefaultDataSourceContent(dataFrame, dataFrames, elements);
    }

}
