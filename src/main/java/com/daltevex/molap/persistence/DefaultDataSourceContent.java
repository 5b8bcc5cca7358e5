/*
 * Holds the parts handed over by DataSourceContentBuilder and answers lookups from them, storing
 * the given map references as they are.
 */
package com.daltevex.molap.persistence;

import com.daltevex.application.ApplicationModel;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.persistence.Element;

import java.util.Map;

public class DefaultDataSourceContent implements DataSourceContent {

    private final DataFrame<Integer, String, Object> dataFrame;

    private final Map<String, DataFrame<Integer, String, Object>> dataFrames;

    private final Map<ApplicationModel, Element> elements;

    public DefaultDataSourceContent(DataFrame<Integer, String, Object> dataFrame, Map<String, DataFrame<Integer, String, Object>> dataFrames, Map<ApplicationModel, Element> elements) {
        this.dataFrame = dataFrame;
        this.dataFrames = dataFrames;
        this.elements = elements;
    }

    @Override
    public DataFrame<Integer, String, Object> getDataFrame() {
        return dataFrame;
    }

    @Override
    public DataFrame<Integer, String, Object> getDataFrame(String key) {
        // The builder leaves a map null when nothing was added to it, so any key then yields null;
        // a key absent from an existing map also yields null.
        if (dataFrames != null) {
            return dataFrames.get(key);
        }

        return null;
    }

    @Override
    public Element getRootElement(ApplicationModel applicationModel) {
        // Same null rule as getDataFrame(String); the lookup uses ApplicationModel equals and
        // hashCode.
        if (elements != null) {
            return elements.get(applicationModel);
        }

        return null;
    }

}
