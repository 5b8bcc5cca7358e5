/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.daltevex.molap.adapter;

public class AggregatesTreeTableModel {
}
