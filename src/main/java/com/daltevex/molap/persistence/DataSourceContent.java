/*
 * Read access to loaded data: a default data frame, further frames by string key, and a root
 * Element per application model.
 */
package com.daltevex.molap.persistence;

import com.daltevex.application.ApplicationModel;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.persistence.Element;

public interface DataSourceContent {

    public DataFrame<Integer, String, Object> getDataFrame();

    public DataFrame<Integer, String, Object> getDataFrame(String key);

    public Element getRootElement(ApplicationModel applicationModel);

}
